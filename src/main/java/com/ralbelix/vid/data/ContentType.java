/*
 * Tells ad entries from video entries, with a fixed integer code for each: Ads is 0 and Video is
 * 1.
 */
package com.ralbelix.vid.data;

public enum ContentType {
    Ads,
    Video,;

    public static int toInteger(ContentType contentType){
        switch (contentType){
            case Ads:
                return 0;
            case Video:
                return 1;
        }
        return -1;
    }

    /**
     * Inverse of toInteger; any other number, such as 2, gives null.
     */
    public static ContentType fromInteger(int x){
        switch(x){
            case 0:
                return Ads;
            case 1:
                return Video;
        }
        return null;
    }
}
