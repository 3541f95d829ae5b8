/*
 * Converts the app's MailAddress model into libmailcore Address objects by copying the mailbox and
 * the display name, either for one address or for a whole list.
 */
package com.galvenia.maillibrary.utils;

import com.libmailcore.Address;
import com.galvenia.maillibrary.model.entity.MailAddress;

import java.util.ArrayList;
import java.util.List;

public class EntityUtil {
	public static Address transferToAddress(MailAddress mailAddress) {
		Address address = new Address();
		address.setMailbox(mailAddress.getMailbox());
		address.setDisplayName(mailAddress.getDisplayName());
		return address;
	}

	/**
	 * Returns a new list in the input order, and an empty list for empty input. A null list throws
	 * NullPointerException at the loop.
	 */
	public static List<Address> transferToAddresses(List<MailAddress> mailAddresses) {
		List<Address> addresses = new ArrayList<Address>();
		for (MailAddress mailAddress : mailAddresses) {
			addresses.add(transferToAddress(mailAddress));
		}
		return addresses;
	}
}
