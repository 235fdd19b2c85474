/*
 * Holds one contact as raw strings and cleans them when read: the name is HTML-decoded and the
 * phone number is rewritten to a local digit form. It has no id or title, so both overrides return
 * null.
 */
package tw.com.quavazo.android.pi.rows;

import android.text.Html;

public class ContactRow extends Row {
    public String phoneNumber;
    public String contactName;
    public String updateAt;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Decodes HTML entities, e.g. "A&amp;B" gives "A&B". The name must be set first.
     */
    public String getContactName() {
        return String.valueOf(Html.fromHtml(this.contactName));
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        // Rewrites the +886 prefix to 0 and strips dashes and underscores, e.g. "+886-912-345-678"
        // gives "0912345678". The number must be set first, or this throws NullPointerException.
        String phoneNumber = this.phoneNumber
                .replace("+886", "0")
                .replaceAll("-", "")
                .replaceAll("_", "");
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
