/*
 * One text field of a multipart form: a value and its content type.
 */
package net.melsafen.http;

/**
 * A text part of a multipart form; a null content type sends UTF-8 plain text.
 */
public class StringPart {

    private final String contentType;
    private final String value;

    public StringPart(String contentType, String value) {
        // The default means getContentType never returns null, so every part header carries a
        // type.
        this.contentType = contentType != null ? contentType : "text/plain; charset=UTF-8";
        this.value = value;
    }

    public String getContentType() {
        return contentType;
    }

    public String getValue() {
        return value;
    }
}
