/*
 * Holds a filter's settings as one value: sender strings, ids of folders to apply it to, a
 * mark-as-read flag and the id of the folder to move mail to. Instances are made only through the
 * nested Builder, whose fields are copied by the private constructor. equals and hashCode cover
 * all four fields and treat null lists safely. The lists are stored as given, so later changes to
 * them show through the getters.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterParameters implements Serializable{
	
	private static final long serialVersionUID = -841374685028865602L;
	
	private final List<String> froms;
	private final List<Long> applytToFolders;
	private final boolean markAsRead;
	private final long moveFolderId;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FilterParameters that = (FilterParameters) o;

		if (markAsRead != that.markAsRead) return false;
		if (moveFolderId != that.moveFolderId) return false;
		if (applytToFolders != null ? !applytToFolders.equals(that.applytToFolders) : that.applytToFolders != null)
			return false;
		if (froms != null ? !froms.equals(that.froms) : that.froms != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = froms != null ? froms.hashCode() : 0;
		// Folds the 64-bit folder id into an int by XORing its high and low halves, as
		// Long.hashCode does.
		result = 31 * result + (int) (moveFolderId ^ (moveFolderId >>> 32));
		result = 31 * result + (markAsRead ? 1 : 0);
		result = 31 * result + (applytToFolders != null ? applytToFolders.hashCode() : 0);
		return result;
	}

	private FilterParameters(Builder builder) {
		froms = builder.froms;
		moveFolderId = builder.moveFolderId;
		markAsRead = builder.markAsRead;
		applytToFolders = builder.applyToFolders;
	}

	public List<String> getFroms() {
		return froms;
	}

	public List<Long> getApplyToFolders() {
		return applytToFolders;
	}

	public boolean isMarkAsRead() {
		return markAsRead;
	}

	public long getMoveFolderId() {
		return moveFolderId;
	}

	public static class Builder {
		/**
		 * Stays null unless setFroms is called, while applyToFolders starts as an empty list. A
		 * null sender list therefore does not equal an empty one.
		 */
		private List<String> froms;
		private List<Long> applyToFolders;
		private boolean markAsRead;
		private long moveFolderId;

		public Builder() {
			this.applyToFolders = new ArrayList<>();
		}

		public Builder setFroms(List<String> froms) {
			this.froms = froms;
			return this;
		}

		public Builder setMoveFolderId(long moveFolderId) {
			this.moveFolderId = moveFolderId;
			return this;
		}

		public Builder setMarkAsRead(boolean markAsRead) {
			this.markAsRead = markAsRead;
			return this;
		}

		/**
		 * Replaces any earlier folders with a fresh list. Calling it with no arguments leaves an
		 * empty list, and null elements are kept.
		 */
		public Builder setApplyToFolders(Long... applyToFolders) {
			this.applyToFolders = new ArrayList<>();
			this.applyToFolders.addAll(Arrays.asList(applyToFolders));
			return this;
		}

		public FilterParameters build() {
			return new FilterParameters(this);
		}
	}
}
