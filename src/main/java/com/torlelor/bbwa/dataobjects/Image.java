/*
 * Models an image as a type plus a list of size variants, parsed from a JSON object. In that
 * object, the "type" key gives the type and every other key is a size key mapping to an
 * ImageDetail. ImageDeserializer, a Gson JsonDeserializer, deserializes each variant, stores its
 * key in sizeKey and derives width and height from that key. isPopupGraphic then scans the URLs of
 * the parsed variants.
 */
package com.torlelor.bbwa.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Stores the image type and the details of each of its size variants.
 */
public class Image {
    public String type;
    /**
     * Holds only non-null variants, in the order the JSON object lists its entries.
     */
    public ArrayList<ImageDetail> imageDetails;

    public static class ImageDetail {
        public String url;
        public String caption;
        public String credit;
        public String label;
        public String sizeKey;
        public int width;
        public int height;

        public ImageDetail() {}

        public ImageDetail(String inputUrl, int inputWidth, int inputHeight) {
            url = inputUrl;
            width = inputWidth;
            height = inputHeight;
        }

        @Override
        public String toString() {
            return "[ImageDetail] url: " + this.url + ",\n" +
                    "caption: " + this.caption + ",\n" +
                    "credit: " + this.credit + ",\n" +
                    "sizeKey: " + this.sizeKey + ",\n" +
                    "width: " + this.width + ",\n" +
                    "height: " + this.height + "\n";
        }
    }

    /**
     * Returns true as soon as any variant URL contains "_gp."; returns false when the list is null
     * or empty, or when no URL matches.
     */
    public boolean isPopupGraphic()
    {
        boolean ret = false;
        boolean hasImages = (imageDetails != null && imageDetails.size() > 0);
        if (hasImages)
        {
            int numImages = imageDetails.size();
            for (int index = 0; index < numImages; index++)
            {
                String imageUrl = imageDetails.get(index).url;
                if (imageUrl != null && imageUrl.contains("_gp."))
                {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return (this.imageDetails != null) ?
                "[Image] type: " + this.type + ",\n" +
                        "imageDetails: " + this.imageDetails.toString() + ",\n" :
                "[Image] type: " + this.type + ",\n";
    }

    public static class ImageDeserializer implements JsonDeserializer<Image>
    {
        public Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            Image parsed = new Image();
            // Created first, so an object that has only a "type" key still yields a non-null,
            // empty list.
            parsed.imageDetails = new ArrayList<ImageDetail>();

            JsonObject imageJsonObject = json.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = imageJsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                // The "type" entry holds the image type; every other entry is a size variant
                if (entry.getKey().equalsIgnoreCase("type")) {
                    // Because the match uses equalsIgnoreCase, a key of "Type" or "TYPE" is also
                    // read as the type.
                    parsed.type = entry.getValue().getAsString();
                }
                else {
                    ImageDetail imageDetail = context.deserialize(entry.getValue(), ImageDetail.class);
                    if (imageDetail != null) {
                        imageDetail.sizeKey = entry.getKey();

                        //Get Image WxH
                        int indexOfUnderScore = imageDetail.sizeKey.indexOf("_");
                        int indexOfX = imageDetail.sizeKey.indexOf("x");

                        // Width needs at least one character between "_" and the first "x", and
                        // height at least two characters after it. For "ipad_768x1024" the
                        // underscore is at 4 and the x at 8, giving width "768" and height "1024".
                        // Keys such as "icon_32x5" or "thumbnail" fall to the else branch with 0
                        // by 0.
                        if (indexOfUnderScore != -1 && indexOfX != -1 && indexOfUnderScore + 1 < indexOfX
                                && indexOfX + 1 < imageDetail.sizeKey.length() - 1) {
                            String widthS = imageDetail.sizeKey.substring(indexOfUnderScore + 1, indexOfX);
                            String heightS = imageDetail.sizeKey.substring(indexOfX + 1,
                                    imageDetail.sizeKey.length());
                            // Integer.valueOf throws NumberFormatException for non-digit text, as
                            // with key "a_bxcd", and the exception ends deserialization of the
                            // whole image.
                            int width = Integer.valueOf(widthS);
                            int height = Integer.valueOf(heightS);
                            imageDetail.width = width;
                            imageDetail.height = height;
                        } else {
                            imageDetail.width = 0;
                            imageDetail.height = 0;
                        }
                        parsed.imageDetails.add(imageDetail);
                    }
                }
            }

            return parsed;
        }
    }
}
