/*
 * Maps a page action string to a new menu strategy instance. The match ignores case but must equal
 * a known key in full, so "PAGE_MAPS" gives a MapsStrategy while "page_maps " with a trailing
 * space gives none. A null or unmatched action yields null. Callers must handle that before
 * handing the result to MenuAction, whose runAction calls the strategy without a check.
 */
package com.selnovo.menu;

import com.selnovo.menu.strategies.AboutStrategy;
import com.selnovo.menu.strategies.AgendaStrategy;
import com.selnovo.menu.strategies.AttendeesStrategy;
import com.selnovo.menu.strategies.ContactUsStrategy;
import com.selnovo.menu.strategies.EventFeedStrategy;
import com.selnovo.menu.strategies.ExhibitorsStrategy;
import com.selnovo.menu.strategies.FeedBackStrategy;
import com.selnovo.menu.strategies.InductionStrategy;
import com.selnovo.menu.strategies.InfoboothStrategy;
import com.selnovo.menu.strategies.LoyaltyStrategy;
import com.selnovo.menu.strategies.MapsStrategy;
import com.selnovo.menu.strategies.QRStrategy;
import com.selnovo.menu.strategies.ScavengerStrategy;
import com.selnovo.menu.strategies.SpeakersStrategy;
import com.selnovo.menu.strategies.SponsorsStrategy;
import com.selnovo.menu.strategies.WebItemStrategy;

public class MenuStrategyFactory {
	/**
	 * Builds a fresh strategy on every call, so a Page stored by one returned strategy is never
	 * seen through another lookup.
	 */
	public IMenuStrategy getStrategy(String action){
		IMenuStrategy returnedStrategy = null;
		// A null action skips every comparison and falls through to return null.
		if(action!=null){
			if(action.equalsIgnoreCase("page_attendees")){
				returnedStrategy = new AttendeesStrategy();
			}else if (action.equalsIgnoreCase("page_contactus")) {
				returnedStrategy = new ContactUsStrategy();
			}else if (action.equalsIgnoreCase("page_exhibitors")) {
				returnedStrategy = new ExhibitorsStrategy();
			}else if (action.equalsIgnoreCase("page_infobooth")) {
				returnedStrategy = new InfoboothStrategy();
			}else if (action.equalsIgnoreCase("page_maps")) {
				returnedStrategy = new MapsStrategy();
			}else if (action.equalsIgnoreCase("page_sessions") || action.equalsIgnoreCase("page_agenda")) {
				returnedStrategy = new AgendaStrategy();
			}else if (action.equalsIgnoreCase("page_induction")) {
				returnedStrategy = new InductionStrategy();
			}else if (action.equalsIgnoreCase("page_speakers")) {
				returnedStrategy = new SpeakersStrategy();
			}else if (action.equalsIgnoreCase("page_sponsors")) {
				returnedStrategy = new SponsorsStrategy();
			}else if (action.equalsIgnoreCase("page_about")) {
				returnedStrategy = new AboutStrategy();
			}else if (action.equalsIgnoreCase("page_event_feed")) {
				returnedStrategy = new EventFeedStrategy();
			}else if (action.equalsIgnoreCase("page_webview")) {
				returnedStrategy = new WebItemStrategy();
			}else if (action.equalsIgnoreCase("page_scavenger_hunt")) {
				returnedStrategy = new ScavengerStrategy();
			}else if (action.equalsIgnoreCase("page_feedback")) {
				returnedStrategy = new FeedBackStrategy();	
			}else if (action.equalsIgnoreCase("page_qr_scanner")) {
				returnedStrategy = new QRStrategy();
			}else if (action.equalsIgnoreCase("page_loyalty")) {
				returnedStrategy = new LoyaltyStrategy();
			
			}
		}
		// Still null here when no key matched. Each key is compared whole, so the order of the
		// branches does not change the result.
		return returnedStrategy;
	}
	
}
