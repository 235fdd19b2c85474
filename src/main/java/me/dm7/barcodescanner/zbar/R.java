package me.dm7.barcodescanner.zbar;

public final class R {
   public static final class attr {
      public static final int borderAlpha = 2130968645;
      public static final int borderColor = 2130968646;
      public static final int borderLength = 2130968647;
      public static final int borderWidth = 2130968648;
      public static final int cornerRadius = 2130968740;
      public static final int finderOffset = 2130968819;
      public static final int laserColor = 2130968888;
      public static final int laserEnabled = 2130968889;
      public static final int maskColor = 2130968973;
      public static final int roundedCorner = 2130969018;
      public static final int shouldScaleToFill = 2130969033;
      public static final int squaredFinder = 2130969062;
   }

   public static final class color {
      public static final int viewfinder_border = 2131099853;
      public static final int viewfinder_laser = 2131099854;
      public static final int viewfinder_mask = 2131099855;
   }

   public static final class integer {
      public static final int viewfinder_border_length = 2131361813;
      public static final int viewfinder_border_width = 2131361814;
   }

   public static final class styleable {
      public static final int[] BarcodeScannerView = new int[]{2130968645, 2130968646, 2130968647, 2130968648, 2130968740, 2130968819, 2130968888, 2130968889, 2130968973, 2130969018, 2130969033, 2130969062};
      public static final int BarcodeScannerView_borderAlpha = 0;
      public static final int BarcodeScannerView_borderColor = 1;
      public static final int BarcodeScannerView_borderLength = 2;
      public static final int BarcodeScannerView_borderWidth = 3;
      public static final int BarcodeScannerView_cornerRadius = 4;
      public static final int BarcodeScannerView_finderOffset = 5;
      public static final int BarcodeScannerView_laserColor = 6;
      public static final int BarcodeScannerView_laserEnabled = 7;
      public static final int BarcodeScannerView_maskColor = 8;
      public static final int BarcodeScannerView_roundedCorner = 9;
      public static final int BarcodeScannerView_shouldScaleToFill = 10;
      public static final int BarcodeScannerView_squaredFinder = 11;
   }
}
