/*
 * Turns decoded barcode results into Android actions: joining a Wi-Fi network, dialing, drafting
 * an SMS or email, opening a URL or address, and inserting a contact. It also has text helpers
 * that pick or summarise contact fields for display. Each action builds an Intent and starts it
 * through the Activity given to the constructor. The dial, URL, address, email and SMS launchers
 * catch a failed start, show a non-cancelable alert naming the target, and return false. The
 * ...Result methods first check the ParsedResult subtype, giving false or "" for null or any other
 * type, and then pass plain fields to the matching string method. Wi-Fi setup runs on its own
 * thread, so connectWifi returns before any network is added.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

public class ResultActionHandler {

	/**
	 * Every Intent launch, alert dialog and system service lookup in this class goes through this
	 * Activity, so it must be set before any method is called.
	 */
	Activity activity;
	public ResultActionHandler(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Returns true only for a non-null string of exactly 10, 26 or 58 characters, each in 0-9, a-f
	 * or A-F. For example, "0123456789" passes, while "012345678g" or a 12-digit hex string fails.
	 */
	private static boolean isWepHexKey(String inStr) {

		if (inStr == null)
			return false;
		int a = inStr.length();

		if ((a != 10 && a != 26 && a != 58))
			return false;
		for (int i = 0; i < a; i++) {
			if (!(inStr.charAt(i) >= '0' && inStr.charAt(i) <= '9' || inStr.charAt(i) >= 'a' && inStr.charAt(i) <= 'f' || inStr.charAt(i) >= 'A' && inStr.charAt(i) <= 'F'))
				return false;
		}
		return true;
	}

	/**
	 * Returns true as soon as a WifiParsedResult is seen and the worker thread is started, so true
	 * says nothing about whether the network was added or joined. A null result or another result
	 * type gives false and starts no thread.
	 */
	boolean connectWifi(final ParsedResult result, String path) {

		if (result == null)
			return false;
		if (!(result instanceof WifiParsedResult))
			return false;

		final WifiParsedResult wifi = ((WifiParsedResult) result);

		// The enable, the wait and the WifiManager calls run off the calling thread, so a caller
		// on the UI thread is not held up by the 2.5 second sleep.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String ssid = wifi.getSsid();
				String password = wifi.getPassword();
				String encryption = wifi.getNetworkEncryption();

				// The application context is used for the system service lookup, so the
				// WifiManager is not bound to this activity's lifetime.
				Context context = activity.getApplicationContext();

				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// Wi-Fi is switched on first, and the thread then waits 2500 ms so the radio can
				// come up before addNetwork. An interrupt only prints the stack trace, and the
				// steps go on.
				wifiManager.setWifiEnabled(true);

				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Only the exact, case-sensitive strings "WPA", "WPA2" and "WEP" lead to a network
				// being added. A null or any other encryption value, including an open network,
				// leaves the thread with nothing more to do after enabling Wi-Fi.
				if (encryption != null && (encryption.equals("WPA") || encryption.equals("WPA2"))) {

					WifiConfiguration wifiConfiguration = new WifiConfiguration();
					// WifiConfiguration takes the SSID and a text pre-shared key wrapped in double
					// quotes, so an SSID of Home is stored as "\"Home\"".
					wifiConfiguration.SSID = "\"" + ssid + "\"";

					wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

					wifiConfiguration.preSharedKey = "\"" + password + "\"";

					// saveConfiguration persists the newly added entry, and enableNetwork with
					// true then asks the system to connect to that network id.
					int networkId = wifiManager.addNetwork(wifiConfiguration);
					wifiManager.saveConfiguration();
					wifiManager.enableNetwork(networkId, true);

				} else if (encryption != null && encryption.equals("WEP")) {

					WifiConfiguration wifiConfig = new WifiConfiguration();
					wifiConfig.SSID = "\"" + ssid + "\"";

					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

					// A password of 10, 26 or 58 hex digits goes unquoted into WEP key slot 0. Any
					// other password is quoted as text into the same slot.
					if (isWepHexKey(password))
						wifiConfig.wepKeys[0] = password;
					else
						wifiConfig.wepKeys[0] = "\"" + password + "\"";
					// Slot 0 is marked as the transmit key, matching the slot filled just above.
					wifiConfig.wepTxKeyIndex = 0;

					wifiConfig.preSharedKey = "\"" + password + "\"";
					int networkId = wifiManager.addNetwork(wifiConfig);
					wifiManager.saveConfiguration();
					wifiManager.enableNetwork(networkId, true);
				}

			}
		}).start();

		return true;
	}
	
	/**
	 * Formats the number with PhoneNumberUtils and opens the dialer with a tel: URI through
	 * ACTION_DIAL, which shows the number without placing a call. True means the dialer started.
	 * Any exception instead shows an alert with the formatted number and returns false.
	 */
	boolean dialNumber(String number) {

		final String num = PhoneNumberUtils.formatNumber(number);

		Uri uri = Uri.parse("tel:" + num);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);

		try {
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			// The alert is not cancelable, so only its Close button dismisses it. The same pattern
			// is repeated by each launcher below.
			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);
			dialogAlert.setMessage("Number : " + num + "\n" + activity.getString(R.string.msg_no_open_app));
			dialogAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dialogAlert.setCancelable(false);
			dialogAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialogAlert.show();
		}
		return false;
	}
	
	/**
	 * Picks one address to show: HOME first, then WORK, then any other. A later entry of the same
	 * kind replaces the earlier one, and newlines become spaces. For example, types {WORK,
	 * HOME} with addresses {"A\nB", "C"} gives "C". A null types array, a null or non-address
	 * result, or no usable entry gives "".
	 */
	String getContactAddress(ParsedResult result) {

		if (result == null)
			return "";
		if (!(result instanceof AddressBookParsedResult))
			return "";
		String text = "";

		AddressBookParsedResult addressBookResult = (AddressBookParsedResult) result;

		String addresses[] = addressBookResult.getAddresses();
		String types[] = addressBookResult.getAddressTypes();

		String homeStr = "";
		String workStr = "";
		String typeAny = "";

		if (addresses != null && types != null) {
			for (int i = 0; i < addresses.length; i++) {

				// The types.length check lets the types array be shorter than the addresses array.
				// An entry with no type at its index falls through to the any-other bucket.
				if (types.length > i && types[i] != null && types[i].equalsIgnoreCase("HOME")) {
					if (addresses[i] != null) {
						homeStr = "";
						for (int j = 0; j < addresses[i].length(); j++) {
							if (addresses[i].charAt(j) == '\n')
								homeStr += " ";
							else
								homeStr += addresses[i].charAt(j);
						}
					}
				} else if (types.length > i && types[i] != null && types[i].equalsIgnoreCase("WORK")) {
					if (addresses[i] != null) {
						workStr = "";
						for (int j = 0; j < addresses[i].length(); j++) {
							if (addresses[i].charAt(j) == '\n')
								workStr += " ";
							else
								workStr += addresses[i].charAt(j);
						}
					}
				} else if (addresses[i] != null) {
					typeAny = "";
					for (int j = 0; j < addresses[i].length(); j++) {
						if (addresses[i].charAt(j) == '\n')
							typeAny += " ";
						else
							typeAny += addresses[i].charAt(j);
					}
				}
			}
		}

		// Buckets are tried in fixed priority, and only a non-empty bucket is returned.
		if (homeStr != null && !homeStr.equals(""))
			return homeStr;

		if (workStr != null && !workStr.equals(""))
			return workStr;

		if (typeAny != null && !typeAny.equals(""))
			return typeAny;

		// text is never changed, so reaching here means no usable address was found.
		return text;
	}

	/**
	 * Picks one formatted number with priority CELL, then HOME, then WORK, then any other,
	 * matching types case-insensitively. Unlike getContactAddress, a later number of the same kind
	 * replaces the earlier one. A null types array gives "".
	 */
	String getContactPhone(ParsedResult result) {

		if (result == null)
			return "";
		if (!(result instanceof AddressBookParsedResult))
			return "";

		String text = "";

		AddressBookParsedResult addressBookResult = (AddressBookParsedResult) result;
		String phoneNumbers[] = addressBookResult.getPhoneNumbers();
		String phoneTypes[] = addressBookResult.getPhoneTypes();

		String cellStr = "";
		String homeStr = "";
		String workStr = "";
		String typeAny = "";

		if (phoneNumbers != null && phoneTypes != null) {
			for (int i = 0; i < phoneNumbers.length; i++) {

				// An entry with a null number is skipped. An entry with a missing or unrecognised
				// type lands in the any-other bucket. For example, types {WORK, CELL} with numbers
				// {"111", "222"} returns the formatted "222", because CELL outranks WORK.
				if (phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("CELL") && phoneNumbers[i] != null) {
					cellStr = PhoneNumberUtils.formatNumber(phoneNumbers[i]);
				} else if (phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("HOME") && phoneNumbers[i] != null) {
					homeStr = PhoneNumberUtils.formatNumber(phoneNumbers[i]);
				} else if (phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("WORK") && phoneNumbers[i] != null) {
					workStr = PhoneNumberUtils.formatNumber(phoneNumbers[i]);
				} else if (phoneNumbers[i] != null)
					typeAny = PhoneNumberUtils.formatNumber(phoneNumbers[i]);
			}
		}

		// A formatted value that is null or "" counts as absent, and the next bucket is tried.
		if (cellStr != null && !cellStr.equals(""))
			return cellStr;

		if (homeStr != null && !homeStr.equals(""))
			return homeStr;

		if (workStr != null && !workStr.equals(""))
			return workStr;

		if (typeAny != null && !typeAny.equals(""))
			return typeAny;

		return text;
	}

	/**
	 * Builds display text in a fixed order: names, title, organisation, an address block, one line
	 * per phone, an email header with each email, the URLs, and then the note. Each piece goes
	 * through ParsedResult.maybeAppend. Null or non-address results give "".
	 */
	CharSequence getContactSummary(ParsedResult result) {

		if (result == null)
			return "";
		if (!(result instanceof AddressBookParsedResult))
			return "";

		AddressBookParsedResult addressBookResult = (AddressBookParsedResult) result;

		// 300 is only the starting capacity; the builder grows as pieces are appended.
		StringBuilder summary = new StringBuilder(300);
		ParsedResult.maybeAppend(addressBookResult.getNames(), summary);

		if (addressBookResult.getTitle() != null)
			ParsedResult.maybeAppend("Title : " + addressBookResult.getTitle(), summary);

		if (addressBookResult.getOrg() != null) {
			String orgStr = "";

			// Newlines in the organisation become " : ", so "Acme\nSales" is shown as "Org : Acme
			// : Sales".
			for (int j = 0; j < addressBookResult.getOrg().length(); j++) {
				if (addressBookResult.getOrg().charAt(j) == '\n')
					orgStr += " : ";
				else
					orgStr += addressBookResult.getOrg().charAt(j);
			}

			ParsedResult.maybeAppend("Org : " + orgStr, summary);

		}

		String address[] = addressBookResult.getAddresses();
		String types[] = addressBookResult.getAddressTypes();

		if (address != null) {

			String addr = "";
			for (int i = 0; i < address.length; i++) {
				if (address[i] != null) {

					// Each non-null address is flattened by turning newlines into spaces and is
					// then labelled by its type. Labels are joined with "\n" into one block. For
					// example, a HOME "1 Main\nTown" followed by an untyped "PO 5" gives "Home
					// Addr : 1 Main Town\nAddr : PO 5".
					String adds = "";

					for (int j = 0; j < address[i].length(); j++) {
						if (address[i].charAt(j) == '\n')
							adds += " ";
						else
							adds += address[i].charAt(j);
					}

					if (types != null && types[i] != null && types[i].equalsIgnoreCase("HOME")) {
						if (addr.equals(""))
							addr += "Home Addr : " + adds;
						else
							addr += "\nHome Addr : " + adds;
					} else if (types != null && types[i] != null && types[i].equalsIgnoreCase("WORK")) {
						if (addr.equals(""))
							addr += "Work Addr : " + adds;
						else
							addr += "\nWork Addr : " + adds;
					} else {
						if (addr.equals(""))
							addr += "Addr : " + adds;
						else
							addr += "\nAddr : " + adds;
					}

				}
			}

			ParsedResult.maybeAppend(addr, summary);

		}

		String phoneNumbers[] = addressBookResult.getPhoneNumbers();
		String phoneTypes[] = addressBookResult.getPhoneTypes();

		if (phoneNumbers != null) {
			for (int i = 0; i < phoneNumbers.length; i++) {

				// Types are tested in the order HOME, WORK, CELL, FAX. A missing, null or other
				// type still prints under the plain "Number :" label. Entries whose number is null
				// are left out.
				if (phoneNumbers != null && phoneNumbers[i] != null && phoneTypes != null && phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("HOME"))
					ParsedResult.maybeAppend("Home Number : " + PhoneNumberUtils.formatNumber(phoneNumbers[i]), summary);

				else if (phoneNumbers != null && phoneNumbers[i] != null && phoneTypes != null && phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("WORK"))
					ParsedResult.maybeAppend("Work Number: " + PhoneNumberUtils.formatNumber(phoneNumbers[i]), summary);
				else if (phoneNumbers != null && phoneNumbers[i] != null && phoneTypes != null && phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("CELL"))
					ParsedResult.maybeAppend("Cell Number: " + PhoneNumberUtils.formatNumber(phoneNumbers[i]), summary);
				else if (phoneNumbers != null && phoneNumbers[i] != null && phoneTypes != null && phoneTypes.length > i && phoneTypes[i] != null && phoneTypes[i].equalsIgnoreCase("FAX"))
					ParsedResult.maybeAppend("Fax Number: " + PhoneNumberUtils.formatNumber(phoneNumbers[i]), summary);
				else if (phoneNumbers[i] != null)
					ParsedResult.maybeAppend("Number : " + PhoneNumberUtils.formatNumber(phoneNumbers[i]), summary);
			}
		}

		String emails[] = addressBookResult.getEmails();
		if (emails != null) {
			// The header is appended whenever the emails array exists, before any entry is checked
			// for null.
			ParsedResult.maybeAppend("Email  :", summary);

			for (int i = 0; i < emails.length; i++) {
				if (emails[i] != null)
					ParsedResult.maybeAppend(emails[i], summary);
			}
		}

		String urls[] = addressBookResult.getURLs();
		if (urls != null) {
			// URLs are appended as they are, with no label.
			for (int i = 0; i < urls.length; i++) {
				if (urls[i] != null)
					ParsedResult.maybeAppend(urls[i], summary);
			}
		}

		if (addressBookResult.getNote() != null)
			ParsedResult.maybeAppend("Notes : " + addressBookResult.getNote(), summary);

		return summary.toString();
	}

	/**
	 * Fills a contacts insert Intent from the AddressBookParsedResult and starts it, returning
	 * true once startActivity returns. Unlike the other launchers it catches nothing, so an
	 * exception from startActivity reaches the caller. Null or non-address results give false.
	 */
	boolean addContact(ParsedResult result) {

		if (result == null)
			return false;
		if (!(result instanceof AddressBookParsedResult))
			return false;

		String name = "";

		AddressBookParsedResult addressBookResult = (AddressBookParsedResult) result;

		// Names are joined with single spaces, so {"Ann", "Lee"} gives "Ann Lee". With no names
		// array, the NAME extra is "".
		String names[] = addressBookResult.getNames();
		if (names != null) {
			for (int j = 0; j < names.length; j++) {
				if (name.equals(""))
					name = names[j];
				else
					name += (" " + names[j]);
			}
		}

		Intent contactIntent = new Intent(android.provider.ContactsContract.Intents.Insert.ACTION);
		contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		contactIntent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, name);

		if (addressBookResult.getOrg() != null) {
			contactIntent.putExtra(android.provider.ContactsContract.Intents.Insert.COMPANY, addressBookResult.getOrg());
		}
		if (addressBookResult.getTitle() != null) {
			contactIntent.putExtra(android.provider.ContactsContract.Intents.Insert.JOB_TITLE, addressBookResult.getTitle());
		}

		// NOTES is always set: the note plus a trailing newline, or "" when there is no note.
		contactIntent.putExtra(android.provider.ContactsContract.Intents.Insert.NOTES, addressBookResult.getNote() != null ? addressBookResult.getNote() + "\n" : "");

		String urls[] = addressBookResult.getURLs();

		if (urls != null) {

			// Each non-null URL gets the next label and Website type in turn: WORK, HOME, OTHER,
			// then "" with TYPE_HOMEPAGE. The loop stops after that fourth row, so at most four URLs
			// are handled. Null entries do not advance the sequence.
			String type = "WORK";
			int websiteType = ContactsContract.CommonDataKinds.Website.TYPE_WORK;

			ArrayList<ContentValues> contact_data = new ArrayList<ContentValues>();

			for (int j = 0; j < urls.length; j++) {
				if (urls[j] != null) {
					ContentValues websiteRow = new ContentValues();
					websiteRow.put(ContactsContract.CommonDataKinds.Website.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					websiteRow.put(ContactsContract.CommonDataKinds.Website.DATA, urls[j]);
					websiteRow.put(ContactsContract.CommonDataKinds.Website.LABEL, type);
					websiteRow.put(ContactsContract.CommonDataKinds.Website.TYPE, websiteType);
					contact_data.add(websiteRow);
					// The list is put again after every row, so the last put carries all of the
					// rows added so far.
					contactIntent.putExtra(ContactsContract.Intents.Insert.DATA, contact_data);

					if (type.equals("")) {
						break;
					} else {
						if (type.equals("WORK")) {
							websiteType = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
							type = "HOME";
						} else if (type.equals("HOME")) {
							websiteType = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
							type = "OTHER";
						} else {
							websiteType = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
							type = "";
						}

					}
				}

			}
		}

		String homePhone = "";
		String workPhone = "";
		String cellPhone = "";
		String otherPhone = "";
		String numbers[] = addressBookResult.getPhoneNumbers();
		String types[] = addressBookResult.getPhoneTypes();

		// Only exact uppercase HOME and WORK match here, because equals is used rather than
		// equalsIgnoreCase. Any other non-null type, CELL or FAX included, goes to cellPhone. Only
		// entries with no type at their index reach otherPhone. A later number of the same kind
		// replaces the earlier one.
		if (numbers != null) {
			for (int j = 0; j < numbers.length; j++) {
				if (numbers[j] != null) {
					if (types != null && types.length > j && types[j] != null && types[j].equals("HOME")) {
						homePhone = numbers[j];
					} else if (types != null && types.length > j && types[j] != null && types[j].equals("WORK")) {
						workPhone = numbers[j];
					} else if (types != null && types.length > j && types[j] != null) {
						cellPhone = numbers[j];
					} else if (numbers[j] != null) {
						otherPhone = numbers[j];
					}
				}
			}
		}

		// phoneKey and phoneTypeKey always name the next free phone slot, which moves from PHONE to
		// SECONDARY_PHONE to TERTIARY_PHONE. Slots are filled in the order home, work, mobile,
		// other. For example, with only a work and an other number, work goes into PHONE and other
		// into SECONDARY_PHONE. Once a mobile number is placed, both keys become "" and the other
		// number is not added.
		String phoneKey = ContactsContract.Intents.Insert.PHONE;
		String phoneTypeKey = ContactsContract.Intents.Insert.PHONE_TYPE;
		if (!homePhone.equals("")) {
			contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, homePhone);
			phoneKey = ContactsContract.Intents.Insert.SECONDARY_PHONE;
			phoneTypeKey = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
		}
		if (!workPhone.equals("")) {
			contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			contactIntent.putExtra(phoneKey, workPhone);
			phoneKey = ContactsContract.Intents.Insert.TERTIARY_PHONE;
			phoneTypeKey = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		}
		if (!cellPhone.equals("")) {
			contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			contactIntent.putExtra(phoneKey, cellPhone);
			phoneKey = "";
			phoneTypeKey = "";
		}
		if (!otherPhone.equals("") && !phoneTypeKey.equals("")) {
			contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
			contactIntent.putExtra(phoneKey, otherPhone);
		}

		// Addresses are concatenated with no separator into one postal value typed HOME, so {"1
		// Main", "PO 5"} gives "1 MainPO 5". With no addresses array, POSTAL is "".
		String address[] = addressBookResult.getAddresses();
		String addr = "";
		if (address != null) {
			for (int i = 0; i < address.length; i++) {
				addr += address[i];
			}
		}
		contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, addr);
		contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);

		String emails[] = addressBookResult.getEmails();
		String emailTypes[] = addressBookResult.getEmailTypes();
		String homeEmail = "";
		String workEmail = "";
		String otherEmail = "";

		// Emails use the same bucketing as phones but with three kinds: exact HOME, exact WORK,
		// and everything else, whether typed or untyped, as other.
		if (emails != null) {
			for (int j = 0; j < emails.length; j++) {
				if (emails[j] != null) {
					if (emailTypes != null && emailTypes.length > j && emailTypes[j] != null && emailTypes[j].equals("HOME")) {
						homeEmail = emails[j];
					} else if (emailTypes != null && emailTypes.length > j && emailTypes[j] != null && emailTypes[j].equals("WORK")) {
						workEmail = emails[j];
					} else if (emails[j] != null) {
						otherEmail = emails[j];
					}
				}
			}
		}

		// The key pair advances the same way as the phone slots. For example, with only a work and
		// an other email, work goes into EMAIL and other into SECONDARY_EMAIL. Because there are
		// three kinds and three slots, every non-empty kind is placed.
		String emailKey = ContactsContract.Intents.Insert.EMAIL;
		String emailTypeKey = ContactsContract.Intents.Insert.EMAIL_TYPE;
		if (!homeEmail.equals("")) {
			contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
			contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, homeEmail);
			emailKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL;
			emailTypeKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE;
		}
		if (!workEmail.equals("")) {
			contactIntent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			contactIntent.putExtra(emailKey, workEmail);
			emailKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL;
			emailTypeKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE;
		}
		if (!otherEmail.equals("")) {
			contactIntent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
			contactIntent.putExtra(emailKey, otherEmail);
		}

		activity.startActivity(contactIntent);

		return true;
	}

	/**
	 * Opens the string as a URI with ACTION_VIEW, leaving it to whichever app handles it. Only
	 * ActivityNotFoundException is caught, which shows an alert naming the address and returns
	 * false. Other exceptions reach the caller.
	 */
	boolean openAddress(String address) {

		Intent intentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(address));

		try {
			activity.startActivity(intentURL);
			return true;
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);

			dialogAlert.setMessage("Address : " + address + "\n" + activity.getString(R.string.msg_no_open_app));
			dialogAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dialogAlert.setCancelable(false);

			dialogAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialogAlert.show();
		}
		return false;
	}

	/**
	 * Uses the same ACTION_VIEW launch as openAddress, but any exception is caught and reported in
	 * an alert labelled "URL :".
	 */
	boolean openUrl(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			activity.startActivity(intent);
			return true;
		} catch (Exception e) // all other exceptions
		{
			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);

			dialogAlert.setMessage("URL : " + url + "\n" + activity.getString(R.string.msg_no_open_app));
			dialogAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dialogAlert.setCancelable(false);

			dialogAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialogAlert.show();
		}

		return false;
	}

	/**
	 * Passes the address, subject and body of an EmailAddressParsedResult to composeEmail. A null
	 * result or another type gives false without showing anything.
	 */
	boolean composeEmailResult(ParsedResult result) {

		if (result == null)
			return false;
		if (!(result instanceof EmailAddressParsedResult))
			return false;

		EmailAddressParsedResult emailResult = (EmailAddressParsedResult) result;

		return composeEmail(emailResult.getEmailAddress(), emailResult.getSubject(), emailResult.getBody());

	}

	boolean composeEmail(String address, String subject, String body) {

		// The single address goes into EXTRA_EMAIL as a one-element array. setType is called after
		// the mailto data, and Intent.setType clears a previously set data URI, so the receiving
		// app is chosen by the "plain/text" type.
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_TEXT, body);

		try {
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);
			dialogAlert.setMessage("EMail : " + address + "\n" + activity.getString(R.string.msg_no_open_app));
			dialogAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dialogAlert.setCancelable(false);
			dialogAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialogAlert.show();
		}

		return false;
	}

	/**
	 * Uses only the first number of the SMS result, formatted, or "" when the numbers array is
	 * empty, and passes the body through unchanged. For example, numbers {"5551234", "5559999"}
	 * address the draft to the formatted 5551234.
	 */
	boolean sendSmsResult(ParsedResult result) {

		if (result == null)
			return false;
		if (!(result instanceof SMSParsedResult))
			return false;

		SMSParsedResult smsResult = (SMSParsedResult) result;

		return sendSms(smsResult.getNumbers().length >= 1 ? PhoneNumberUtils.formatNumber(smsResult.getNumbers()[0]) : "", smsResult.getBody());

	}

	/**
	 * Opens a messaging app through ACTION_SENDTO on an smsto: URI with the body in the "sms_body"
	 * extra, so the message is drafted for the user rather than sent here. Any exception shows an
	 * alert with the number and returns false.
	 */
	boolean sendSms(String address, String body) {

		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + address));
		smsIntent.putExtra("sms_body", body);

		try {
			activity.startActivity(smsIntent);
			return true;
		} catch (Exception e) {
			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);

			dialogAlert.setMessage("Number : " + address + "\n" + activity.getString(R.string.msg_no_open_app));
			dialogAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dialogAlert.setCancelable(false);

			dialogAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialogAlert.show();
		}
		return false;
	}

}
