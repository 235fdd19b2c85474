/*
 * Callback that extends ViewPagerController and receives one IconItem2 result.
 */
package app.payment;

public interface ResultCallback extends ViewPagerController {
    void onResult(IconItem2 iconItem2);
}
