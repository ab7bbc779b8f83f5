package com.cyrero.allplay.musicbox.mediaserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Joins MediaServer to the served NanoHTTPD 2.3.1, which made the Response constructors that
 * MediaServer calls protected.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(int port) {
        super(port);
    }

    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        /** A stream's response, with the stream's available() bytes as its length. */
        public Response(Status status, String mimeType, InputStream data) {
            super(status, mimeType, data, available(data));
        }

        /** What the stream holds, or -1 (sent chunked) when it cannot tell. */
        private static long available(InputStream data) {
            try {
                return data.available();
            } catch (IOException e) {
                return -1;
            }
        }

        public Response(Status status, String mimeType, String text) {
            this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
        }

        private Response(Status status, String mimeType, byte[] bytes) {
            super(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
        }
    }
}
