package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the image cropper's {@code CropImage} (android-image-cropper, which the registry
 * refuses): the crop request that a screen builds (the image and the crop options it puts into the
 * crop screen's intent) and the result that the crop screen sends back. Its members carry the
 * library's names: {@code ActivityBuilder} with {@code mSource} and {@code mOptions}, the options'
 * {@code aspectRatioX}, {@code aspectRatioY} and {@code fixAspectRatio} (the library's
 * {@code CropImageOptions}), and the result's {@code mUri} and {@code mError} (which the library
 * keeps private behind {@code getUri()} and {@code getError()}). The crop itself is done by
 * {@code app.payment.ImageCropActivity}, the crop screen's stand-in.
 */
public final class CropImage {

    private CropImage() {
    }

    /** One crop request: the image to crop and how to crop it. */
    public static final class ActivityBuilder {
        /** The image to crop. */
        public final Uri mSource;
        /** How to crop it; the caller sets its fields. */
        public final Options mOptions = new Options();

        /** A request for {@code source}; the second argument is not used. */
        public ActivityBuilder(Uri source, byte unused) {
            mSource = source;
        }
    }

    /** How to crop: the aspect ratio of the crop and whether it is kept. */
    public static final class Options implements Parcelable {
        /** The width part of the aspect ratio. */
        public int aspectRatioX = 1;
        /** The height part of the aspect ratio. */
        public int aspectRatioY = 1;
        /**
         * Whether the crop has the aspect ratio aspectRatioX:aspectRatioY; without it the whole
         * image is kept.
         */
        public boolean fixAspectRatio;

        public Options() {
        }

        /** Throws when the options cannot make a crop: an aspect ratio part at or below zero. */
        public void validate() {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException(
                        "The aspect ratio must be above zero: " + aspectRatioX + ":" + aspectRatioY);
            }
        }

        Options(Parcel in) {
            aspectRatioX = in.readInt();
            aspectRatioY = in.readInt();
            fixAspectRatio = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aspectRatioX);
            dest.writeInt(aspectRatioY);
            dest.writeInt(fixAspectRatio ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel in) {
                return new Options(in);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
    }

    /** What the crop screen sends back: the cropped image's file, or the error that stopped it. */
    public static final class ActivityResult implements Parcelable {
        /** The cropped image, a file Uri; null after an error. */
        public final Uri mUri;
        /** The error that stopped the crop; null after a crop. */
        public final Exception mError;

        public ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        ActivityResult(Parcel in) {
            mUri = in.readParcelable(Uri.class.getClassLoader());
            mError = (Exception) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
            dest.writeSerializable(mError);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
