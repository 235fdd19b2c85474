/*
 * Builds the fixed list of pages for a barcode pager from two strings given at construction, then
 * serves them by index. The page choice is made once, in the constructor; getItem and getCount
 * only read the list.
 */
package app.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class BarcodePagerAdapter extends FragmentPagerAdapter {
  private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

  /**
   * Page choice, for example: ("barcode", the literal in the first test) gives one guide page with
   * that bank code; ("barcode", anything else) gives one guide page with no bank code; any other
   * first value, null included, gives two pages, a placeholder then the guide. infoType and
   * bankCode are static, so every guide fragment shares them and the adapter built last sets them.
   */
  public BarcodePagerAdapter(FragmentManager paramFragmentManager, String paramString1, String paramString2) {
    super(paramFragmentManager);
    if ("barcode".equals(paramString1) && "fubon".equals(paramString2)) {
      BarcodeGuideFragment localBarcodeGuideFragment1 = new BarcodeGuideFragment();
      BarcodeGuideFragment.infoType = paramString1;
      BarcodeGuideFragment.bankCode = paramString2;
      this.fragments.add(localBarcodeGuideFragment1);
      return;
    }
    if (paramString1 != null && "barcode".equals(paramString1)) {
      BarcodeGuideFragment localBarcodeGuideFragment2 = new BarcodeGuideFragment();
      BarcodeGuideFragment.infoType = paramString1;
      BarcodeGuideFragment.bankCode = null;
      this.fragments.add(localBarcodeGuideFragment2);
      return;
    }
    this.fragments.add(new PlaceholderFragmentTwo());
    BarcodeGuideFragment localBarcodeGuideFragment3 = new BarcodeGuideFragment();
    BarcodeGuideFragment.infoType = paramString1;
    BarcodeGuideFragment.bankCode = null;
    this.fragments.add(localBarcodeGuideFragment3);
  }

  @Override
  public final Fragment getItem(int paramInt) {
    return this.fragments.get(paramInt);
  }

  @Override
  public final int getCount() {
    return this.fragments.size();
  }
}
