/*
 * Represents a flash card with a question side and an answer side, each of which can hold text and
 * a Bitmap. For JSON, Gson runs both image fields through BitmapTypeAdapter rather than its
 * default reflection. For Android, the card is a Parcelable whose writeToParcel and private Parcel
 * constructor use the same order: id, question text, question image, answer text, answer image.
 * Only the text and image fields have getters.
 */
package com.zalvivan.nmlearningcore.bo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvivan.nmlearningcore.bc.rest.adapter.BitmapTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

public class FlashCard implements Parcelable {

    private int id;
    private String questionText;

    /**
     * Gson serializes and deserializes this field through BitmapTypeAdapter.
     */
    @JsonAdapter(BitmapTypeAdapter.class)
    private Bitmap questionImage;

    private String answerText;

    @JsonAdapter(BitmapTypeAdapter.class)
    private Bitmap answerImage;

    public FlashCard() {
    }

    /**
     * Reads in the same order writeToParcel writes. Bitmap is itself Parcelable, so each image is
     * read with Bitmap's class loader.
     */
    private FlashCard(Parcel in) {
        id = in.readInt();
        questionText = in.readString();
        questionImage = in.readParcelable(Bitmap.class.getClassLoader());
        answerText = in.readString();
        answerImage = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public String getQuestionText() {
        return questionText;
    }

    public Bitmap getQuestionImage() {
        return questionImage;
    }

    public String getAnswerText() {
        return answerText;
    }

    public Bitmap getAnswerImage() {
        return answerImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(questionText);
        // Writes the Bitmap as a nested Parcelable. A null image goes in as null and is read back
        // as null.
        dest.writeParcelable(questionImage, flags);
        dest.writeString(answerText);
        dest.writeParcelable(answerImage, flags);
    }

    /**
     * This is the Creator Android looks up by name to unparcel FlashCard objects.
     */
    public static final Creator<FlashCard> CREATOR = new Creator<FlashCard>() {
        @Override
        public FlashCard createFromParcel(Parcel in) {
            return new FlashCard(in);
        }

        @Override
        public FlashCard[] newArray(int size) {
            return new FlashCard[size];
        }
    };
}
