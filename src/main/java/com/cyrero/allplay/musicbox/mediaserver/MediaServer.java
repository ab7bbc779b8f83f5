/*
 * Runs a small HTTP server on port 9997 that streams audio from the device's media store. A
 * request with a numeric id parameter gets that track's content, labelled with the MIME type the
 * ContentResolver reports. The id is parsed first, then the matching content URI is opened through
 * the resolver.
 */
package com.cyrero.allplay.musicbox.mediaserver;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class MediaServer extends NanoHTTPD {

	private Context mContext;
    
	public MediaServer(Context c) {
		super(9997);
        mContext = c;
	}

    @Override
    public Response serve(String uri, Method meth, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {
        // Stays null when id is absent, is not an integer, or parses to -1.
        Response retVal = null;

        String idFromArguments = parms.get("id");
        int mediaID = -1;
        if (idFromArguments != null) {
            try {
                mediaID = Integer.parseInt(idFromArguments);
            } catch (NumberFormatException e) {
                // not a number: mediaID stays -1
            }
        }

        if (mediaID != -1) {
            try {
                // Example: id=42 becomes the external audio content URI with /42 appended.
                Uri theUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaID);
                ContentResolver cr = mContext.getContentResolver();
                InputStream inputStream = cr.openInputStream(theUri);
                String mimeType =  mContext.getContentResolver().getType(theUri);
                retVal = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, mimeType, inputStream);

            } catch (FileNotFoundException e) {
                // A media id with no file to open gets a 404 with an empty body.
                retVal = createNotFoundResponse();
            }
        }

        return retVal;
    }

    private Response createNotFoundResponse() {
        return new NanoHTTPD.Response(NanoHTTPD.Response.Status.NOT_FOUND, null, "");
    }
}
