/*
 * A callback that receives one IconEntryWithCode result through onResult.
 */
package app.payment;

public interface ResultListener
{
	public void onResult(IconEntryWithCode entryWithCode);
}
