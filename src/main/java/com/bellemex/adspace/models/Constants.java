package com.bellemex.adspace.models;

/**
 * Holds fixed values only. SECOND_TO_MILISECOND_CONVERSION_UNIT turns seconds into milliseconds,
 * so 3 seconds times 1000 gives 3000. The direction and media type values are lowercase literals,
 * and a case-sensitive string comparison against them must match exactly.
 */
public class Constants {
    /**
     * The constant which represents the SDK version (as string).
     */
    public static final String VERSION = "4.8.7";
    /**
     * the error message that is shown in SDK error events when the error is unknown.
     */
    public static final String DEFAULT_ERROR_MESSAGE = "Unknown SDK error occured.";
    /**
     * the unit which causes to convert to int second to mili second.
     */
    public static final int SECOND_TO_MILISECOND_CONVERSION_UNIT = 1000;
    /**
     * Means Ad expand direction needs to set "down".
     */
    public static final String EXPAND_DIRECTION_DOWN = "down";
    /**
     * Means expand direction needs to set "up".
     */
    public static final String EXPAND_DIRECTION_UP = "up";
    /**
     * This constant means the media type is "video"
     */
    public static final String MEDIA_TYPE_VIDEO = "video";
    /**
     * This constant means the media type is "audio"
     */
    public static final String MEDIA_TYPE_AUDIO = "audio";
    /**
     * error type for media errors.
     */
    public static final String MEDIA_ERROR = "media_error";
    /**
     * Default view style attribute.
     */
    public static final int DEFAULT_DEF_STYLE = 0;
    /**
     * Means default waiting time between provision calls when getting "failed" answer from server.
     */
    public static final int PROVISIONER_FAILED_WAITING_TIME = 5000;

    /**
     * Means default waiting time between calling methods.
     */
    public static final int DEFAULT_WAITING_TIME = 500;

}
