/*
 * ArrayList subclass so Jackson can bind a JSON array of InfoLink.
 */
package hk.org.ha.pharmacymob.vo;

import java.util.ArrayList;

public class InfoLinks extends ArrayList<InfoLink>
{
	private static final long serialVersionUID = 1L;
}
