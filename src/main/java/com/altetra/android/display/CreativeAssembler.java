package com.altetra.android.display;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

class CreativeAssembler {
    
    /**
     * The first %s takes the MRAID script in the head, so it is defined before the creative in the
     * body runs.
     */
    final static String MRAID_SCRIPT_FORMAT =
            "<html>" +
                    "<head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, user-scalable=0, initial-scale=1.0\"/>" +
                    "<script type=\"text/javascript\">" +
                    "%s" +
                    "</script>" + 
                    "</head>" +                    
                    "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent; -webkit-transform-origin: 0px 0px; -webkit-transform: scale(1.0);\">" +
                    "%s" +
                    "</body>" +
                    "</html>";

    /**
     * Generates single html string with mraid functionality from given creative markup.
     * 
     * @param res Resources to load raw text file with mraid script.
     * @param markup Html or js markup content.
     */
    static String assembleCreative(Resources res, String markup) throws IOException {
        // Bare document.write JavaScript would render as text in the body, so it is wrapped in a
        // script tag. Markup must not be null.
        if (markup.startsWith("document.write(")) {
            markup = "<script>" + markup + "</script>";
        }

        final InputStream inputStream = res.openRawResource(R.raw.controller);
        final String mraid = StringUtils.getString(inputStream);

        // The markup is passed as an argument, not as the format, so percent signs in it are
        // inserted unchanged.
        return String.format(MRAID_SCRIPT_FORMAT, mraid, markup);
    }
}
