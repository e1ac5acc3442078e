/*
 * Visits a MailboxSearch and folds each supported criterion into one javax.mail SearchTerm,
 * AND-ing them in visit order, while a folder filter is kept aside. Free text matches body or
 * subject, a recipient matches TO, CC or BCC, a date pair gives a received-date window, and the
 * flag criteria select flagged or unread messages. getTerm stays null when no criterion adds a
 * term, which the search group treats as an empty search.
 */
package ru.pelraro.data.cmd.imap;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

class ImapSearchTermBuilder implements MailboxSearch.Visitor {

	private SearchTerm term;

	@Nullable
	private MailBoxFolder folder;

	@Override
	public void onVisitComplete() {
	}

	@Override
	public void onSearchText(String searchText) {
		SearchTerm[] terms = {new BodyTerm(searchText), new SubjectTerm(searchText)};
		addTerm(new OrTerm(terms));
	}

	@Override
	public void onSearchFrom(String searchFrom) {
		addTerm(new FromStringTerm(searchFrom));
	}

	@Override
	public void onSearchTo(String searchTo) {
		SearchTerm[] terms = {new RecipientStringTerm(Message.RecipientType.TO, searchTo), new RecipientStringTerm(Message.RecipientType.CC, searchTo), new RecipientStringTerm(Message.RecipientType.BCC, searchTo)};
		addTerm(new OrTerm(terms));
	}

	@Override
	public void onSearchSubject(String subject) {
		addTerm(new SubjectTerm(subject));
	}

	@Override
	public void onSearchFlagged() {
		addTerm(new FlagTerm(new Flags(Flags.Flag.FLAGGED), true));
	}

	@Override
	public void onSearchUnread() {
		// Unread means the SEEN flag is not set, hence false.
		addTerm(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
	}

	@Override
	public void onSearchFolder(MailBoxFolder folder) {
		// The folder narrows which folders are searched instead of joining the term; a second call
		// overwrites the first.
		this.folder = folder;
	}

	@Override
	public void onSearchTransactionCategory(MailItemTransactionCategory category) {

	}

	@Override
	public void onSearchBetweenDates(MailboxSearch.SearchBeginDate startDate, MailboxSearch.SearchEndDate endDate) {
		// GE keeps the start date and LT leaves out the end date, so two windows that meet at a
		// date do not overlap.
		addTerm(new ReceivedDateTerm(ReceivedDateTerm.GE, startDate.getDate()));
		addTerm(new ReceivedDateTerm(ReceivedDateTerm.LT, endDate.getDate()));
	}

	@Override
	public void onSearchWithAttachments() {
		//TODO not implemented
	}

	@Nullable
	public SearchTerm getTerm() {
		return term;
	}

	@Nullable
	public MailBoxFolder getFolder() {
		return folder;
	}

	/**
	 * The first term is stored as is, and each later one wraps the previous result in an AndTerm,
	 * so criteria a, b, c give And(And(a, b), c).
	 */
	private void addTerm(SearchTerm newTerm) {
		if (term == null) {
			term = newTerm;
		} else {
			term = new AndTerm(term, newTerm);
		}
	}

	public boolean hasFolder() {
		return folder != null;
	}
}
