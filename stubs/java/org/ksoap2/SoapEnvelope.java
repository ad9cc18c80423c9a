// A stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (SOAP 1.1 only), written from the app's callers
// (service/WebserviceCall): it frames the request body and reads the answer's body or fault.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The element in the answer's Body, once parsed. */
    public Object bodyIn;

    /** The element to send in the request's Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        if (version != VER11)
            throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported, not " + version);
    }

    /** The whole request document. */
    public String write() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        writeBody(out);
        out.append("</soap:Body></soap:Envelope>");
        return out.toString();
    }

    /** Reads an answer document into bodyIn; a SOAP Fault is thrown as an IOException with its faultstring. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG
                && !(ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())))
            skip(parser); // a soap:Header
        parser.require(XmlPullParser.START_TAG, ENV, "Body");

        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG)
            return; // an empty Body
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
            throw new IOException(readFaultString(parser));
        parseBody(parser);
    }

    /** Writes bodyOut as the content of soap:Body. */
    protected abstract void writeBody(StringBuilder out);

    /** Reads the element the parser is on (a START_TAG in soap:Body), up to its END_TAG, into bodyIn. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private static String readFaultString(XmlPullParser parser) throws IOException, XmlPullParserException {
        String faultString = "SOAP fault";
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("faultstring".equals(parser.getName()))
                faultString = parser.nextText();
            else
                skip(parser);
        }
        return faultString;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
            else if (event == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("unexpected end of document", parser, null);
        }
    }
}
