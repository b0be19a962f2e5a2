/*
 * Turns parsed barcode results into readable text and into platform actions, and fills holder
 * layouts with promotional cards for other apps. The address-book readers either pick one phone
 * number or address by type priority or build a labelled multi-line summary. The action methods
 * build intents for adding a contact, composing an email or SMS, opening the dialer, viewing a URL
 * or geo URI, and joining a Wi-Fi network, and hand each one to startActivity on the held
 * activity; most catch a failed start, show a non-cancelable alert naming the target and return
 * false, while insertAddressBook lets the exception through. Wi-Fi setup runs on a new background
 * thread, so connectWIFI returns before any network is added. For cards, showCustomerBanner or
 * showCustomerNative draw a slot from 0 to 7 that skips the running app and dispatch to one of
 * sixteen builders, which inflate a layout, bind headline, icon and install button to that app's
 * store page, and add the view to the holder.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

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
import androidx.core.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;

public class QRUtility {
    /**
     * Used for every intent start, alert dialog, string lookup and view inflation in this class,
     * and read again on the Wi-Fi worker thread after connectWIFI has returned. It is neither
     * final nor private, so code in the same package can replace it between calls.
     */
    Activity activity;

    public QRUtility(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the first number whose type equals CELL ignoring case, formatted by
     * PhoneNumberUtils.formatNumber. It returns "" when the result is not an address-book result,
     * when either array is null, or when no entry is typed CELL. Numbers and types are paired by
     * index. Example: numbers {"111", "222", "333"} with types {"HOME", "cell", "CELL"} return the
     * formatted "222", because the loop returns at the first match.
     */
    String getAddressBookCellNumber(ParsedResult result) {
        if (result == null || !(result instanceof AddressBookParsedResult)) return "";
        AddressBookParsedResult boardAddr = (AddressBookParsedResult) result;
        String temp[] = boardAddr.getPhoneNumbers();
        String type[] = boardAddr.getPhoneTypes();
        if (temp != null && type != null) {
            for (int i = 0; i < temp.length; ++i) {
                // The length check covers a types array shorter than the numbers array; a number
                // with no type at its index is never chosen.
                if (type.length > i && type[i] != null && type[i].equalsIgnoreCase("CELL")) {
                    return PhoneNumberUtils.formatNumber(temp[i]);
                }
            }
        }
        return "";
    }

    /**
     * Picks one number by the priority cell, home, work, then any other typed number such as FAX.
     * Unlike getAddressBookCellNumber, the whole list is scanned and a later entry of a type
     * overwrites an earlier one, so the last CELL wins. Entries with a null number, a null type or
     * no type at their index are ignored. Example: numbers {"111", "222", "333"} typed {"WORK",
     * "FAX", "WORK"} have no cell or home, so the formatted "333" is returned.
     */
    String getAddressBookCellNumberByOdrer(ParsedResult result) {
        if (result == null || !(result instanceof AddressBookParsedResult)) return "";
        AddressBookParsedResult boardAddr = (AddressBookParsedResult) result;
        String temp[] = boardAddr.getPhoneNumbers();
        String type[] = boardAddr.getPhoneTypes();
        // One slot per priority level; "" marks a level for which no entry has been seen yet.
        String cell = "", work = "", home = "", other = "";
        if (temp != null && type != null) {
            // Each number fills at most one slot. The branch order only decides which label a type
            // matches, and the fixed return order after the loop sets the priority.
            for (int i = 0; i < temp.length; ++i) {
                if (temp[i] != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("CELL")) {
                    cell = PhoneNumberUtils.formatNumber(temp[i]);
                } else if (temp[i] != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("HOME")) {
                    home = PhoneNumberUtils.formatNumber(temp[i]);
                } else if (temp[i] != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("WORK")) {
                    work = PhoneNumberUtils.formatNumber(temp[i]);
                } else if (temp[i] != null && type.length > i && type[i] != null) {
                    other = PhoneNumberUtils.formatNumber(temp[i]);
                }
            }
        }

        // A slot left null or empty, for example when formatting gave nothing back, falls through
        // to the next level; if all four are empty the method returns "".
        if (cell != null && !cell.equals(""))
            return cell;

        if (home != null && !home.equals(""))
            return home;

        if (work != null && !work.equals(""))
            return work;

        if (other != null && !other.equals(""))
            return other;

        return "";
    }

    /**
     * Returns one address by priority home, work, other, with each newline turned into a space.
     * Entries with a null or missing type count as other. With a null type array nothing is read
     * and "" comes back. Example: a home entry "1 Main St\nTown" gives "1 Main St Town". A later
     * entry of the same type replaces an earlier one.
     */
    String getAddressBookAddressByOrder(ParsedResult result) {
        // A null or non-address-book result returns "" before either array is read.
        if (result == null || !(result instanceof AddressBookParsedResult)) return "";
        AddressBookParsedResult boardAddr = (AddressBookParsedResult) result;
        String home = "", work = "", other = "";
        String addr[] = boardAddr.getAddresses();
        String type[] = boardAddr.getAddressTypes();
        // A null addresses array leaves all three slots empty, just as a null types array does, so
        // the method ends with "".
        if (addr != null && type != null) {
            for (int i = 0; i < addr.length; ++i) {
                // The HOME and WORK tests ignore case. The length check keeps a types array
                // shorter than the addresses array from being indexed past its end.
                if (type.length > i && type[i] != null && type[i].equalsIgnoreCase("HOME") && addr[i] != null) {
                    home = "";
                    // Only '\n' is mapped to a space, so a '\r' before it stays in the copy:
                    // "A\r\nB" becomes "A\r B".
                    for (int j = 0; j < addr[i].length(); ++j) {
                        if (addr[i].charAt(j) == '\n')
                            home = home + " ";
                        else
                            home = home + addr[i].charAt(j);
                    }
                } else if (type.length > i && type[i] != null && type[i].equalsIgnoreCase("WORK") && addr[i] != null) {
                    work = "";
                    for (int j = 0; j < addr[i].length(); ++j) {
                        if (addr[i].charAt(j) == '\n')
                            work = work + " ";
                        else
                            work = work + addr[i].charAt(j);
                    }
                } else if (addr[i] != null) {
                    // This branch also takes every non-null address whose type is anything other
                    // than HOME or WORK.
                    other = "";
                    for (int j = 0; j < addr[i].length(); ++j) {
                        if (addr[i].charAt(j) == '\n')
                            other = other + " ";
                        else
                            other = other + addr[i].charAt(j);
                    }
                }

            }
        }
        // The fixed order of these checks, not the order of the entries, gives home priority over
        // work and work over other.
        if (home != null && !home.equals(""))
            return home;

        if (work != null && !work.equals(""))
            return work;

        if (other != null && !other.equals(""))
            return other;

        return "";
    }

    /**
     * Builds a multi-line summary of a contact for display. ZXing's ParsedResult.maybeAppend adds
     * a value only when it is non-null and non-empty, and puts a '\n' before it when the builder
     * already holds text, so each piece lands on its own line and absent fields leave no blank
     * lines. The order is names, title, organisation, the address block, phone numbers, an email
     * header with its addresses, URLs, then the note. Anything that is not an address-book result
     * gives "".
     */
    CharSequence getAddressBookDisplayValue(ParsedResult result) {
        if (result == null || !(result instanceof AddressBookParsedResult)) return "";
        AddressBookParsedResult boardAddr = (AddressBookParsedResult) result;
        // 300 is only the starting capacity; the builder grows for longer contacts.
        StringBuilder result_2 = new StringBuilder(300);
        // The array overload appends each name on its own line, skipping null and empty ones; a
        // null names array adds nothing.
        ParsedResult.maybeAppend(boardAddr.getNames(), result_2);
        // The "Title : " prefix makes the string non-empty, so any non-null title yields a line,
        // even an empty title, which shows as "Title : ".
        if (boardAddr.getTitle() != null) {
            String title = "Title : " + boardAddr.getTitle();
            ParsedResult.maybeAppend(title, result_2);
        }
        if (boardAddr.getOrg() != null) {
            // Line breaks inside the organisation become " : ", so "Dept\nTeam" is shown as "Org :
            // Dept : Team".
            String Org = "";
            for (int j = 0; j < boardAddr.getOrg().length(); ++j) {
                if (boardAddr.getOrg().charAt(j) == '\n')
                    Org = Org + " : ";
                else
                    Org = Org + boardAddr.getOrg().charAt(j);
            }
            ParsedResult.maybeAppend("Org : " + Org, result_2);
        }

        String addr[] = boardAddr.getAddresses();
        String type[] = boardAddr.getAddressTypes();
        // All addresses are joined into one string with their own "\n" separators and appended
        // once; if every entry is null the string stays "" and maybeAppend drops it.
        if (addr != null) {
            String address = "";
            for (int i = 0; i < addr.length; ++i) {
                if (addr[i] != null) {
                    String addr_2 = "";
                    // Newlines inside one address become spaces so that each address fits on its
                    // one labelled line.
                    for (int j = 0; j < addr[i].length(); ++j) {
                        if (addr[i].charAt(j) == '\n')
                            addr_2 = addr_2 + " ";
                        else
                            addr_2 = addr_2 + addr[i].charAt(j);
                    }
                    // Labels are chosen ignoring case; an address with no type, a null type or a
                    // type other than HOME and WORK gets the plain "Address: " label. Example: {"1
                    // A St", "2 B St"} typed {"WORK"} gives "Work Addr: 1 A St\nAddress: 2 B St".
                    if (type != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("HOME")) {
                        // The empty check keeps the block from starting with a newline; each later
                        // entry is prefixed with one.
                        if (address.equals(""))
                            address = address + "Home Addr: " + addr_2;
                        else
                            address = address + "\nHome Addr: " + addr_2;
                    } else if (type != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("WORK")) {
                        if (address.equals(""))
                            address = address + "Work Addr: " + addr_2;
                        else
                            address = address + "\nWork Addr: " + addr_2;
                    } else {
                        if (address.equals(""))
                            address = address + "Address: " + addr_2;
                        else
                            address = address + "\nAddress: " + addr_2;
                    }
                }
            }
            ParsedResult.maybeAppend(address, result_2);
        }

        String temp[] = boardAddr.getPhoneNumbers();
        // The types array is reused for phone types; when it is null every number goes to the
        // unlabelled branch.
        type = boardAddr.getPhoneTypes();
        if (temp != null) {
            for (int i = 0; i < temp.length; ++i) {
                if (temp[i] != null) {
                    // Types are matched ignoring case, and each number is formatted and appended
                    // as its own line with a label for its type.
                    if (type != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("HOME")) {
                        ParsedResult.maybeAppend("Home Number: " + PhoneNumberUtils.formatNumber(temp[i]), result_2);
                    } else if (type != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("WORK")) {
                        ParsedResult.maybeAppend("Work Number: " + PhoneNumberUtils.formatNumber(temp[i]), result_2);
                    } else if (type != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("CELL")) {
                        ParsedResult.maybeAppend("Cell Number: " + PhoneNumberUtils.formatNumber(temp[i]), result_2);
                    } else if (type != null && type.length > i && type[i] != null && type[i].equalsIgnoreCase("FAX")) {
                        ParsedResult.maybeAppend("Fax Number : " + PhoneNumberUtils.formatNumber(temp[i]), result_2);
                    } else {
                        // Numbers with no type, a null type, or a type other than the four above
                        // end up here.
                        ParsedResult.maybeAppend("Number :" + PhoneNumberUtils.formatNumber(temp[i]), result_2);
                    }
                }
            }
        }

        // The header line is added whenever the emails array is non-null, even if all its entries
        // are null, and the addresses follow one per line without type labels.
        temp = boardAddr.getEmails();
        if (temp != null) {
            String email = "Email  :";
            ParsedResult.maybeAppend(email, result_2);
            for (int i = 0; i < temp.length; ++i) {
                if (temp[i] != null)
                    ParsedResult.maybeAppend(temp[i], result_2);
            }
        }

        // URLs are appended one per line with no label; null entries are skipped.
        temp = boardAddr.getURLs();
        if (temp != null) {
            for (int i = 0; i < temp.length; ++i) {
                if (temp[i] != null)
                    ParsedResult.maybeAppend(temp[i], result_2);
            }
        }

        // As with the title, the prefix means a non-null note always produces a line.
        if (boardAddr.getNote() != null) {
            String Notes = "Notes : " + boardAddr.getNote();
            ParsedResult.maybeAppend(Notes, result_2);
        }
        return result_2.toString();
    }

    /**
     * Opens the system contact editor pre-filled from an address-book result through a
     * ContactsContract insert intent, then returns true. Names, company, title, notes, up to four
     * websites, up to three phone numbers, one combined postal address and up to three emails are
     * mapped to intent extras. A result of any other type returns false without starting anything.
     * The startActivity call is not wrapped, so when no app handles the insert action the
     * exception reaches the caller instead of producing a dialog.
     */
    boolean insertAddressBook(ParsedResult result) {
        if (result == null || !(result instanceof AddressBookParsedResult)) return false;
        AddressBookParsedResult addr = (AddressBookParsedResult) result;
        boolean ret = false;
        if (addr != null) {
            String name = "";
            String temp[] = addr.getNames();
            if (temp != null) {
                // Names are joined with single spaces in array order, so {"Ann", "Lee"} becomes
                // "Ann Lee"; a null names array leaves the name "".
                for (int i = 0; i < temp.length; ++i) {
                    if (name.equals(""))
                        name = temp[i];
                    else
                        name = name + " " + temp[i];
                }
            }
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            // The system resolves the insert action together with this MIME type when it picks the
            // app that receives the intent.
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            if (addr.getOrg() != null)
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, addr.getOrg());
            if (addr.getTitle() != null)
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, addr.getTitle());
            // The notes extra is always set: "" when there is no note, otherwise the note followed
            // by a newline.
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, addr.getNote() != null ? addr.getNote() + "\n" : "");

            // Each non-null URL becomes a Website data row whose label and type rotate through
            // WORK, HOME, OTHER, then an empty label with the homepage type. After the fourth row
            // the label is "" and the loop breaks, so a fifth URL and any after it are dropped.
            // Example: five URLs give rows WORK, HOME, OTHER and homepage, and the fifth is
            // ignored. Null entries do not use up a slot.
            String url[] = addr.getURLs();
            String url_type = "WORK";
            int url_flag = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
            if (url != null) {
                ArrayList<ContentValues> urls = new ArrayList<ContentValues>();
                for (int i = 0; i < url.length; ++i) {
                    if (url[i] != null) {
                        ContentValues _url = new ContentValues();
                        _url.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        _url.put(ContactsContract.CommonDataKinds.Website.URL, url[i]);
                        _url.put(ContactsContract.CommonDataKinds.Website.LABEL, url_type);
                        _url.put(ContactsContract.CommonDataKinds.Website.TYPE, url_flag);
                        urls.add(_url);
                        // The DATA extra is set again after each row is added; the last put
                        // follows the last add, so it is the one that carries all rows.
                        intent.putExtra(ContactsContract.Intents.Insert.DATA, urls);
                        if (url_type != null && !url_type.equals("")) {
                            if (url_type.equals("WORK")) {
                                url_type = "HOME";
                                url_flag = ContactsContract.CommonDataKinds.Website.TYPE_HOME;// Home 4 Work 5  Other 7
                            } else if (url_type.equals("HOME")) {
                                url_type = "OTHER";
                                url_flag = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
                            } else {
                                url_type = "";
                                url_flag = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
                            }
                        } else
                            break;
                    }
                }
            }
            // Phone numbers are sorted into home, work, any other typed number, and temp_p for
            // numbers with no type or no type at their index; within each group the last number
            // wins.
            String home = "", work = "", other = "", temp_p = "";
            final String phone = ContactsContract.Intents.Insert.PHONE;
            final String phone_type = ContactsContract.Intents.Insert.PHONE_TYPE;
            temp = addr.getPhoneNumbers();
            String type[] = addr.getPhoneTypes();
            if (temp != null) {
                for (int i = 0; i < temp.length; ++i) {
                    if (temp[i] != null) {
                        // These tests use equals, so case matters: a number typed "home" goes to
                        // the other group here, while the display methods above would label it
                        // Home.
                        if (type != null && type.length > i && type[i] != null && type[i].equals("HOME")) {
                            home = temp[i];
                        } else if (type != null && type.length > i && type[i] != null && type[i].equals("WORK")) {
                            work = temp[i];
                        } else if (type != null && type.length > i && type[i] != null) {
                            // Any non-null type other than exact HOME or WORK, CELL included,
                            // lands here and is later stored with the mobile type.
                            other = temp[i];
                        } else {
                            if (temp[i] != null)
                                temp_p = temp[i];
                        }
                    }
                }
            }
            // Each filled number moves the next one to the following phone slot
            String number = phone, number_type = phone_type;
            // Trace with home, work and one untyped number: home fills PHONE, work fills
            // SECONDARY_PHONE, and the untyped number fills TERTIARY_PHONE. With only a work
            // number it fills PHONE, because no earlier block moved the keys on, and the next
            // number after it goes to the tertiary keys.
            if (!home.equals("")) {
                intent.putExtra(phone_type, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);// Home 1 Work 3  Other 2
                // The keys move on before the home number is put, but that put uses the fixed
                // primary keys, so the order of steps inside this block does not change the
                // result.
                number = ContactsContract.Intents.Insert.SECONDARY_PHONE;
                number_type = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
                intent.putExtra(phone, home);
            }
            if (!work.equals("")) {
                intent.putExtra(number_type, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);// Home 1 Work 3  Other 2
                intent.putExtra(number, work);
                number = ContactsContract.Intents.Insert.TERTIARY_PHONE;
                number_type = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
            }
            // The other-typed number takes whichever slot is next and is stored with the mobile
            // type; clearing the keys afterwards marks every remaining slot as used.
            if (!other.equals("")) {
                intent.putExtra(number_type, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);// Home 1 Work 3  Other 2
                intent.putExtra(number, other);
                number = "";
                number_type = "";
            }
            // An untyped number is kept only when no other-typed number was found, since finding
            // one clears number_type. Example: numbers typed {"CELL", null} store the cell number
            // as mobile in PHONE and drop the untyped one.
            if (!temp_p.equals("") && !number_type.equals("")) {
                intent.putExtra(number_type, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                intent.putExtra(number, temp_p);
            }

            // The addresses are concatenated with no separator into a single postal extra typed
            // home; with no addresses the extra is "".
            String anddr = "";
            temp = addr.getAddresses();
            if (temp != null) {
                for (int i = 0; i < temp.length; ++i) {
                    anddr = anddr + temp[i];
                }
            }
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, anddr);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);

            // Emails use the same slot shifting as phones, with three groups: exact HOME, exact
            // WORK, and everything else, including entries with no type.
            final String email = ContactsContract.Intents.Insert.EMAIL;
            final String email_type = ContactsContract.Intents.Insert.EMAIL_TYPE;
            String home_e = "", work_e = "", other_e = "";
            temp = addr.getEmails();
            type = addr.getEmailTypes();
            if (temp != null) {
                for (int i = 0; i < temp.length; ++i) {
                    if (temp[i] != null) {
                        if (type != null && type.length > i && type[i] != null && type[i].equals("HOME")) {
                            home_e = temp[i];
                        } else if (type != null && type.length > i && type[i] != null && type[i].equals("WORK")) {
                            work_e = temp[i];
                        } else {
                            if (temp[i] != null)
                                other_e = temp[i];
                        }
                    }
                }
            }
            // Example: one WORK email and one untyped email put the work address in EMAIL and the
            // other in TERTIARY_EMAIL, because the work block always moves the keys to the
            // tertiary pair, leaving SECONDARY_EMAIL unset.
            String intent_p = email, intent_p_type = email_type;
            if (!home_e.equals("")) {
                intent.putExtra(email_type, ContactsContract.CommonDataKinds.Email.TYPE_HOME);// Home 1 Work 2  Other 3
                intent.putExtra(email, home_e);
                intent_p = ContactsContract.Intents.Insert.SECONDARY_EMAIL;
                intent_p_type = ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE;
            }
            if (!work_e.equals("")) {
                intent.putExtra(intent_p_type, ContactsContract.CommonDataKinds.Email.TYPE_WORK);// Home 1 Work 2  Other 3
                intent.putExtra(intent_p, work_e);
                intent_p = ContactsContract.Intents.Insert.TERTIARY_EMAIL;
                intent_p_type = ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE;
            }
            if (!other_e.equals("")) {
                intent.putExtra(intent_p_type, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);// Home 1 Work 2  Other 3
                intent.putExtra(intent_p, other_e);
            }
            // ret becomes true only after startActivity returns normally; an exception from the
            // start skips it.
            activity.startActivity(intent);
            ret = true;
        }

        return ret;
    }

    /**
     * Copies address, subject and body out of an email result and delegates to the string
     * overload; a null or non-email result returns false without any dialog.
     */
    boolean sendEMail(ParsedResult result) {
        if (result == null || !(result instanceof EmailAddressParsedResult)) return false;
        EmailAddressParsedResult email_addr = (EmailAddressParsedResult) result;
        if (email_addr == null)
            return false;
        String subject = email_addr.getSubject();
        String body = email_addr.getBody();
        String email = email_addr.getEmailAddress();
        return sendEMail(email, subject, body);
    }

    /**
     * Starts a send intent with the single recipient, subject and body. Any exception from
     * startActivity is caught: a dialog shows the address followed by the R.string.msg_no_open_app
     * text, and the method returns false. The dialog is not cancelable, so only its Close button
     * dismisses it.
     */
    boolean sendEMail(String email, String subject, String body) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
        // EXTRA_EMAIL takes an array of addresses, hence the one-element wrapper.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        boolean rc = true;
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setMessage("EMail : " + email + "\n" + activity.getString(R.string.msg_no_open_app));
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setCancelable(false);
            dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
            rc = false;
        }
        return rc;
    }

    /**
     * Uses the result's body and only its first number, formatted; with an empty numbers array the
     * number stays "". A null or non-SMS result returns false without a dialog.
     */
    boolean sendSMS(ParsedResult result) {
        if (result == null || !(result instanceof SMSParsedResult)) return false;
        SMSParsedResult sms = (SMSParsedResult) result;
        if (sms == null)
            return false;

        String _body = sms.getBody();
        String _number = "";
        // Numbers after the first are ignored: {"5551234", "5559876"} sends to the formatted first
        // one only.
        if (sms.getNumbers().length >= 1) {
            _number = PhoneNumberUtils.formatNumber(sms.getNumbers()[0]);
        }
        return sendSMS(_number, _body);
    }

    /**
     * Opens a compose screen through ACTION_SENDTO on an smsto: URI built from the number, with
     * the body in the "sms_body" extra. A failed start is handled as in sendEMail: a
     * non-cancelable dialog naming the number, and a return of false.
     */
    boolean sendSMS(String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The number is appended as it is, so an empty number gives the bare "smsto:" URI.
        intent.setData(Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        boolean rc = true;
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setMessage("Number : " + number + "\n" + activity.getString(R.string.msg_no_open_app));
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setCancelable(false);
            dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
            rc = false;
        }

        return rc;
    }

    /**
     * Opens the dialer with the formatted number filled in; ACTION_DIAL does not place the call
     * itself. Only ActivityNotFoundException is caught, so any other failure of the start reaches
     * the caller; on that exception a dialog shows the formatted number and false is returned.
     */
    boolean dualCall(String number) {
        String formattedNumber = PhoneNumberUtils.formatNumber(number);
        Uri uri = Uri.parse("tel:" + formattedNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);

        // The flag starts false and turns true only after startActivity returns, the reverse of
        // the other action methods, which start at true and clear the flag in their catch.
        boolean flagSuccess = false;
        try {
            activity.startActivity(intent);
            flagSuccess = true;
        } catch (ActivityNotFoundException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setMessage("Number : " + formattedNumber + "\n" + activity.getString(R.string.msg_no_open_app));
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setCancelable(false);
            dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
        }
        return flagSuccess;
    }

    /**
     * Views any URI string with ACTION_VIEW, so the scheme of the string decides which app opens
     * it. Uri.parse does not validate its input, so a string that no app can handle fails only at
     * startActivity, where any exception brings up the dialog and a return of false.
     */
    boolean openURL(String url) {
        boolean flagSuccess = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setMessage("URL : " + url + "\n" + activity.getString(R.string.msg_no_open_app));
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setCancelable(false);
            dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
            flagSuccess = false;
        }
        return flagSuccess;
    }

    /**
     * Same flow as openURL for a geo URI; the dialog labels the value as an address.
     */
    boolean openGEO(String geoURI) {
        boolean flagSuccess = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoURI));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setMessage("Address : " + geoURI + "\n" + activity.getString(R.string.msg_no_open_app));
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setCancelable(false);
            dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.show();
            flagSuccess = false;
        }
        return flagSuccess;
    }

    /**
     * Starts a worker thread that turns Wi-Fi on and then adds and enables a network built from
     * the result, and returns true at once, so true means the thread was started, not that the
     * device joined the network. A null or non-Wi-Fi result returns false and starts nothing.
     */
    boolean connectWIFI(ParsedResult result, String display) {
        boolean flag = false;
        if (result == null || !(result instanceof WifiParsedResult)) return false;
        final WifiParsedResult wifi = (WifiParsedResult) result;
        if (wifi != null) {
            flag = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // SSID, password and encryption type are read on the worker thread from the
                    // captured final result.
                    String SSID = "";
                    SSID = wifi.getSsid();
                    String PASS = "";
                    PASS = wifi.getPassword();
                    String ENCRYPT = "";
                    ENCRYPT = wifi.getNetworkEncryption();
                    // The WifiManager service is looked up through the application context rather
                    // than the activity.
                    Context mContext = activity.getApplicationContext();
                    Activity mActivity = activity;
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    try {
                        // Turns Wi-Fi on, then waits 2500 ms on this worker thread before adding a
                        // network; an interrupt cuts the wait short, is printed, and setup carries
                        // on.
                        wifiManager.setWifiEnabled(true);
                        Thread.sleep(2500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // Only exact "WPA" or "WPA2" takes this branch and only exact "WEP" takes the
                    // next; any other value, including null or a lower-case form, adds no network
                    // even though connectWIFI has already returned true.
                    if (ENCRYPT != null && (ENCRYPT.equals("WPA") || ENCRYPT.equals("WPA2"))) {
                        WifiConfiguration wifiConfig = new WifiConfiguration();

                        // WifiConfiguration expects a text SSID in double quotes, so a network
                        // named Home is stored as "\"Home\"".
                        wifiConfig.SSID = "\"" + SSID + "\"";

                        // Allowing both WPA and RSN protocols with PSK key management and both
                        // TKIP and CCMP ciphers lets one configuration match either a WPA or a
                        // WPA2 network.
                        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                        // Quoting marks the key as a text passphrase, so a password pass1234 is
                        // stored as "\"pass1234\"".
                        wifiConfig.preSharedKey = "\"" + PASS + "\"";

                        // addNetwork returns the id of the new network; the configuration is then
                        // saved and enableNetwork is asked to connect to that id, with true
                        // telling it to disable the other networks.
                        int newId = wifiManager.addNetwork(wifiConfig);
                        wifiManager.saveConfiguration();
                        wifiManager.enableNetwork(newId, true);

                    } else if (ENCRYPT != null && ENCRYPT.equals("WEP")) {
                        // WEP uses no key management and allows both open and shared
                        // authentication; the key goes into slot 0.
                        WifiConfiguration wifiConfig = new WifiConfiguration();

                        wifiConfig.SSID = "\"" + SSID + "\"";
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                        // A key made only of hex digits goes into the first WEP key slot unquoted,
                        // as raw hex. It is read again from wifi, as PASS was. Any other key goes
                        // into the same slot quoted, as text.
                        if (isWepHexKey(PASS)) {
                            wifiConfig.wepKeys[0] = wifi.getPassword();
                        } else {
                            wifiConfig.wepKeys[0] = "\"" + PASS + "\"";
                        }
                        // The transmit index points at slot 0, the only slot that was filled.
                        wifiConfig.wepTxKeyIndex = 0;

                        wifiConfig.preSharedKey = "\"" + PASS + "\"";
                        // Same add, save and enable sequence as the WPA branch.
                        int newId = wifiManager.addNetwork(wifiConfig);
                        wifiManager.saveConfiguration();
                        wifiManager.enableNetwork(newId, true);
                    }

                }

            });
            thread.start();
        }
        return flag;
    }


    // True when the key is a hex WEP key of 10, 26 or 58 digits
    private static boolean isWepHexKey(String s) {
        // Trace: "0A1b2C3d4E" has length 10 and only hex digits, so true; a 26-character string
        // containing a 'g' passes the length test and fails at that character; "abc" fails the
        // length test before any character is scanned. A null key is never hex.
        if (s == null) {
            return false;
        }
        int len = s.length();
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Upper- and lower-case hex letters are both accepted.
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                continue;
            }
            return false;
        }
        return true;
    }
    // [ /////////////////////////////////////////////////////////////////////////
    // showCustomerBanner ////////////////////////////////////////////////////////////////////////

    private void showGooglePlayAppAction(String PackageName) {
        // Opens the store details page for a package through the market: scheme; if no app handles
        // that, the same page is opened over the web instead. The fallback start is not caught, so
        // if it also finds no handler the exception reaches the click listener that called this.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + PackageName)));
        }
    }

    /**
     * Maps the running package to its card slot from 0 to 7, in the same order as the dispatch in
     * showCustomerBanner and showCustomerNative, then draws slots until one differs from it, so an
     * app never gets its own card. An unlisted package keeps 999, which no draw can equal, so the
     * first draw is used. Adding a card means extending this list, the draw range and both
     * dispatch tables together.
     */
    public int getShowCustomerNumber() {
        int rValue;
        int appNow = 999;
        if (activity.getPackageName().equals("com.application_4u.qrcode.barcode")) {
            appNow = 0;
        } else if (activity.getPackageName().equals("com.application_4u.qrcode.barcode.scanner.reader.flashlight")) {
            appNow = 1;
        } else if (activity.getPackageName().equals("tw.mobileapp.qrcode.banner")) {
            appNow = 2;
        } else if (activity.getPackageName().equals("tw.mobileapp.qrcode.barcode.ultra")) {
            appNow = 3;
        } else if (activity.getPackageName().equals("com.dalvomex.qrcode.barcode.scanner.reader")) {
            appNow = 4;
        } else if (activity.getPackageName().equals("com.dalvomex.magnifier.microscope.telescope")) {
            appNow = 5;
        } else if (activity.getPackageName().equals("com.gogoideal.qrcode.reader.barcode.scanner.flashlight")) {
            appNow = 6;
        } else if (activity.getPackageName().equals("com.gogoideal.sudoku")) {
            appNow = 7;
        }

        do {
            // Math.random() lies in [0, 1), so the cast gives 0 to 7 with equal odds. Example: for
            // an app in slot 4, a draw of 0.55 gives 4 and is repeated, and a next draw of 0.3
            // gives 2, which is returned.
            rValue = (int) (Math.random() * 8);
        } while (rValue == appNow); // 如果跟自己相同怎麼請再抽一次

        return rValue;
    }

    /**
     * Draws a slot and builds the matching banner card in a LinearLayout holder. Each call draws
     * again, so repeated calls can show different apps; the slot is always in range, so exactly
     * one branch runs.
     */
    public void showCustomerBanner(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {
        int rValue = getShowCustomerNumber();
        if (rValue == 0) {
            showCustomerBannerQR2(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 1) {
            showCustomerBannerQR2L(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 2) {
            showCustomerBannerQR3(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 3) {
            showCustomerBannerQR3U(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 4) {
            showCustomerBannerQR4(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 5) {
            showCustomerBannerZM4(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 6) {
            showCustomerBannerQR5(linearLayoutBannerHolder, clearExisting);
        } else if (rValue == 7) {
            showCustomerBannerSD5(linearLayoutBannerHolder, clearExisting);
        }
    }

    // ] /////////////////////////////////////////////////////////////////////////
    // showCustomerBanner ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // showCustomerNative ////////////////////////////////////////////////////////////////////////
    public void showCustomerNative(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {
        // Draws a slot and delegates to the three-argument overload.
        int rValue = getShowCustomerNumber();
        showCustomerNative(frameLayoutBannerHolder, clearExisting, rValue);
    }

    /**
     * Lets the caller fix the slot; a value outside 0 to 7 matches no branch and shows nothing,
     * and the running app's own slot is not filtered out here.
     */
    public void showCustomerNative(FrameLayout frameLayoutBannerHolder, boolean clearExisting, int rValue) {
        if (rValue == 0) {
            showCustomerNativeQR2(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 1) {
            showCustomerNativeQR2L(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 2) {
            showCustomerNativeQR3(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 3) {
            showCustomerNativeQR3U(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 4) {
            showCustomerNativeQR4(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 5) {
            showCustomerNativeZM4(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 6) {
            showCustomerNativeQR5(frameLayoutBannerHolder, clearExisting);
        } else if (rValue == 7) {
            showCustomerNativeSD5(frameLayoutBannerHolder, clearExisting);
        }
    }
    // ] /////////////////////////////////////////////////////////////////////////
    // showCustomerNative ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // QR Scanner 5 ////////////////////////////////////////////////////////////////////////
    public void showCustomerBannerQR5(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Inflates the banner layout against the holder with attachToRoot false, so the holder's
        // layout parameters apply but the view is not attached yet. Headline, icon and install
        // button are each bound only if found, and all three open the same store page. Any
        // exception in the block is swallowed, so a failure is silent to the caller.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                // The headline and button texts come from string resources, so they can be
                // localized without touching this code.
                appHeadline.setText(activity.getString(R.string.text_qr5));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks that arrive while the activity is finishing are ignored, so no
                        // store page is opened from a closing screen.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            if (appIcon != null) {
                // ContextCompat.getDrawable loads the icon the same way on old and new API levels.
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr5_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            // A view just inflated without attaching has no parent, so this normally does nothing;
            // it keeps addView from rejecting a view that already has one.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clearing comes only after the card is fully built, so a failure while binding leaves
            // the old card in place. With clearExisting false the new card is added after the
            // existing children, so repeated calls stack cards in the holder.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Same build as showCustomerBannerQR5, using the native layout and a FrameLayout holder. In a
     * FrameLayout, children added without clearing overlap, so the newest card is drawn over the
     * older ones.
     */
    public void showCustomerNativeQR5(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        // A null holder returns before anything is inflated, so there is nothing to undo.
        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr5));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr5_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clearing only after binding means an exception earlier in the block keeps the
            // previous card visible.
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }
    // ] /////////////////////////////////////////////////////////////////////////
    // QR Scanner 5 ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // Sudoku 5 ////////////////////////////////////////////////////////////////////////
    public void showCustomerBannerSD5(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 7 banner: same sequence as the QR5 banner, with the text_sd5 headline, the sd5_icon
        // drawable and the store page for its own package string.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_sd5));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while the activity is finishing, as in every card.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sd5_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clearing only here means a failure earlier in the block keeps the previous card.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native-layout counterpart of the slot 7 banner for FrameLayout holders, reached from slot 7
     * of showCustomerNative.
     */
    public void showCustomerNativeSD5(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_sd5));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sd5_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Without clearing, the new card overlaps older ones in the FrameLayout.
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    // ] /////////////////////////////////////////////////////////////////////////
    // Sudoku 5 ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // QR Scanner 4 ////////////////////////////////////////////////////////////////////////
    public void showCustomerBannerQR4(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 4 banner with the text_qr4 headline and qr4_icon. Its package string is the one
        // that getShowCustomerNumber maps to slot 4, so random draws never pick this card while
        // that package is the running one.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr4));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Same clearing rule as the other banners: existing children go only when
            // clearExisting is true and the card was built.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native counterpart of the slot 4 banner; showCustomerNative with an explicit slot 4 still
     * reaches it even where random draws skip that slot.
     */
    public void showCustomerNativeQR4(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr4));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // With clearExisting false this card is layered over whatever the FrameLayout already
            // holds.
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    // ] /////////////////////////////////////////////////////////////////////////
    // QR Scanner 4 ////////////////////////////////////////////////////////////////////////


    // [ /////////////////////////////////////////////////////////////////////////
    // Microscope & Magnifier 4 ////////////////////////////////////////////////////////////////////////
    public void showCustomerBannerZM4(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 5 banner with the text_zm4 headline and zm4_icon, built and cleared the same way as
        // the other banners.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_zm4));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.magnifier.microscope.telescope");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.zm4_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.magnifier.microscope.telescope");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.magnifier.microscope.telescope");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Stacks after existing children unless clearExisting is true.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native counterpart of the slot 5 banner, for FrameLayout holders.
     */
    public void showCustomerNativeZM4(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_zm4));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.magnifier.microscope.telescope");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.zm4_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.magnifier.microscope.telescope");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.dalvomex.magnifier.microscope.telescope");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    // ] /////////////////////////////////////////////////////////////////////////
    // Microscope & Magnifier 4 ////////////////////////////////////////////////////////////////////////


    // [ /////////////////////////////////////////////////////////////////////////
    // QR Scanner 3 ////////////////////////////////////////////////////////////////////////
    public void showCustomerBannerQR3(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 2 banner with the text_qr3 headline and qr3_icon; every bound view opens the same
        // store page.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr3));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.banner");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.banner");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.banner");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Existing children are removed only when asked and only once the card is ready.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native counterpart of the slot 2 banner, for FrameLayout holders.
     */
    public void showCustomerNativeQR3(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr3));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.banner");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.banner");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.banner");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }
    // ] /////////////////////////////////////////////////////////////////////////
    // QR Scanner 3 ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // QR Scanner 3U ////////////////////////////////////////////////////////////////////////
    public void showCustomerBannerQR3U(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 3 banner with the text_qr3u headline and qr3u_icon, following the same inflate,
        // bind and add steps.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr3u));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3u_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Stacks after existing children unless clearExisting is true.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native counterpart of the slot 3 banner, for FrameLayout holders.
     */
    public void showCustomerNativeQR3U(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr3u));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3u_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    // ] /////////////////////////////////////////////////////////////////////////
    // QR Scanner 3U ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // QR Scanner 2 ////////////////////////////////////////////////////////////////////////

    public void showCustomerBannerQR2(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 0 banner with the text_qr2 headline and qr2_icon; a view missing from the layout is
        // skipped and the rest are still bound.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr2));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Existing children are removed only when asked and only once the card is ready.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native counterpart of the slot 0 banner, for FrameLayout holders.
     */
    public void showCustomerNativeQR2(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr2));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }
    // ] /////////////////////////////////////////////////////////////////////////
    // QR Scanner 2 ////////////////////////////////////////////////////////////////////////

    // [ /////////////////////////////////////////////////////////////////////////
    // QR Scanner 2L ////////////////////////////////////////////////////////////////////////

    public void showCustomerBannerQR2L(LinearLayout linearLayoutBannerHolder, boolean clearExisting) {

        // bail out if we can't show ads
        if (linearLayoutBannerHolder == null) {
            return;
        }

        // Slot 1 banner with the text_qr2l headline and qr2l_icon, following the same inflate,
        // bind and add steps.
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, linearLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            Button appDownload = (Button) view.findViewById(R.id.app_install);

            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr2l));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2l_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Stacks after existing children unless clearExisting is true.
            if (clearExisting && (linearLayoutBannerHolder.getChildCount() > 0)) {
                linearLayoutBannerHolder.removeAllViews();
            }
            linearLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }

    /**
     * Native counterpart of the slot 1 banner, for FrameLayout holders; like every card builder,
     * it swallows exceptions and returns nothing.
     */
    public void showCustomerNativeQR2L(FrameLayout frameLayoutBannerHolder, boolean clearExisting) {

        if (frameLayoutBannerHolder == null) {
            return;
        }

        try {
            // Load the view from xml
            View view = activity.getLayoutInflater().inflate(R.layout.custom_native_content, frameLayoutBannerHolder, false);
            TextView appHeadline = (TextView) view.findViewById(R.id.app_headline);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            Button appDownload = (Button) view.findViewById(R.id.app_install);
            if (appHeadline != null) {
                appHeadline.setText(activity.getString(R.string.text_qr2l));
                appHeadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }

            if (appIcon != null) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2l_icon));
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }

            if (appDownload != null) {
                appDownload.setText(activity.getString(R.string.btn_install));
                appDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction ("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (clearExisting && (frameLayoutBannerHolder.getChildCount() > 0)) {
                frameLayoutBannerHolder.removeAllViews();
            }
            frameLayoutBannerHolder.addView(view);

        } catch (Exception ee) {
        }
    }
    // ] /////////////////////////////////////////////////////////////////////////
    // QR Scanner 2L ////////////////////////////////////////////////////////////////////////

}
