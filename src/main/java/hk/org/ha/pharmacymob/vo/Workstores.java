/*
 * ArrayList subclass so Jackson can bind a JSON array of Workstore.
 */
package hk.org.ha.pharmacymob.vo;

import java.util.ArrayList;

public class Workstores extends ArrayList<Workstore>
{
	private static final long serialVersionUID = 1L;
}
