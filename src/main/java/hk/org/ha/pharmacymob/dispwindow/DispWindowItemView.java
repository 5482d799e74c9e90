/*
 * Shows one dispensing window as a row: its issue window number when it lies in 1 to 15, and its
 * tickets as one sorted, comma-separated string. bindWindow hides the number when it is outside
 * that range. It hands the ticket collection to formatTickets, which sorts copies with the shared
 * comparator and formats each one through formatTicket. A subclass fills the two text fields
 * during inflation, and they must be set before bindWindow runs.
 */
package hk.org.ha.pharmacymob.dispwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.vo.DispWindow;
import hk.org.ha.pharmacymob.vo.Ticket;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DispWindowItemView extends LinearLayout {
	
	private static final Integer MIN_ISSUE_WINDOW_NUM = 1;
	private static final Integer MAX_ISSUE_WINDOW_NUM = 15;
	
	private static TicketComparator ticketComparator = new TicketComparator();
	private static class TicketComparator implements Comparator<Ticket> {
		/**
		 * Orders by ticket number first. The prefix, as passed through StringUtils.defaultString, only breaks
		 * ties.
		 */
		public int compare(Ticket o1, Ticket o2) {
			CompareToBuilder bc = new CompareToBuilder();
			bc.append(o1.getTicketNum(),o2.getTicketNum());
			bc.append(StringUtils.defaultString(o1.getTicketPrefix()), StringUtils.defaultString(o2.getTicketPrefix()));
			return bc.toComparison();
		}
    }
    
	TextView issueWindowNumText;
	
	TextView ticketNumsText;
	
	
	public DispWindowItemView(Context context) {
		super(context);
	}

	/**
	 * A prefixed ticket gets its number zero-padded to four digits, so prefix "A" with number 12
	 * gives "A0012". Without a prefix the number is printed as is, so 12 gives "12".
	 */
	private String formatTicket(Ticket ticket) {
		StringBuilder sb = new StringBuilder();
		
		if (ticket.getTicketPrefix() != null) {
			sb.append(StringUtils.defaultString(ticket.getTicketPrefix()));
		
			DecimalFormat numberFormat = new DecimalFormat("0000");
			sb.append(numberFormat.format(ticket.getTicketNum()));
		}
		else {
			sb.append(ticket.getTicketNum());
		}
		
		return sb.toString();
	}
    
    
	/**
	 * Sorting copies leaves the caller's collection in its original order. An empty collection
	 * joins to an empty string.
	 */
	private String formatTickets(Collection<Ticket> tickets) {
		List<Ticket> ticketList = new ArrayList<Ticket>();
		
		// Sort copies holding only prefix and number
		for( Ticket ticket : tickets ) {
			Ticket clone = new Ticket();
			clone.setTicketPrefix(ticket.getTicketPrefix());
			clone.setTicketNum(ticket.getTicketNum());
			ticketList.add(clone);
		}
		Collections.sort(ticketList, ticketComparator);
		List<String> formattedTicketList = new ArrayList<String>();
		for( Ticket t : ticketList ) {
			formattedTicketList.add(formatTicket(t));
		}
		return StringUtils.join(formattedTicketList, " , ");
	}
	
	
	public void bindWindow(DispWindow window) {
		
		// Numbers outside 1 to 15, such as 0 or 16, hide the view and clear its text, so a
		// recycled row shows no stale number. A number of 7 is shown as "7".
		if (window.getIssueWindowNum() < MIN_ISSUE_WINDOW_NUM || window.getIssueWindowNum() > MAX_ISSUE_WINDOW_NUM) {			
			issueWindowNumText.setVisibility(View.GONE);
			issueWindowNumText.setText("");
		} else {
			issueWindowNumText.setVisibility(View.VISIBLE);
			issueWindowNumText.setText(window.getIssueWindowNum().toString());
		}
		ticketNumsText.setText(formatTickets(window.getTickets()));
	}
}
