package com.branelia.wallsync.net;

import java.text.Collator;
import java.util.Comparator;

import com.branelia.wallsync.transfer.FileRecord;

public final class SortComparator implements Comparator {
	private int sortType;
	private Collator collator;

	public SortComparator(int type) {
		this.collator = Collator.getInstance();
		this.sortType = type;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		int result = 0;
		FileRecord f1 = (FileRecord) o1;
		FileRecord f2 = (FileRecord) o2;
		switch (this.sortType) {
		case 0:
			return collator
					.getCollationKey(f1.getFileName()).compareTo(collator
							.getCollationKey(f2.getFileName()));

		case 1:
			if (f1.getIsShare() > f2.getIsShare()) {
				result = -1;
			} else if (f1.getIsShare() < f2.getIsShare()) {
				result = 1;
			}
			break;
		
		case 2:
			if (f1.getTime() > f2.getTime()) {
				result = -1;
			} else if (f1.getTime() < f2.getTime()) {
				result = 1;
			}

			break;
		case 3:
			if (f1.getFileSize() <= f2.getFileSize()) {
				result = f1.getFileSize() >= f2.getFileSize() ? 0 : 1;
			} else {
				result = -1;
			}

			break;
		}

		return result;
	}
}
