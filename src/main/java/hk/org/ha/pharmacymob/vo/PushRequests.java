package hk.org.ha.pharmacymob.vo;

import java.util.ArrayList;

/**
 * A named subclass keeps PushRequest as the element type for JSON array parsing.
 */
public class PushRequests extends ArrayList<PushRequest>
{
	private static final long serialVersionUID = 1L;
}
