// A stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written from the app's
// callers (service/WebserviceCall): writes the request SoapObject document/literal and reads the answer
// into SoapObject / SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** As .NET wants it: the parameters are in the method's namespace rather than unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result: the first child of the answer's XResponse element (null when it has none). */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject))
            return bodyIn;
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        SoapObject request = (SoapObject) bodyOut;
        String tag = dotNet ? request.name : "n0:" + request.name;
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.names.get(i);
            Object value = request.getProperty(i);
            if (value == null)
                out.append('<').append(name).append("/>");
            else
                out.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
        }
        out.append("</").append(tag).append('>');
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = read(parser);
    }

    /**
     * The element the parser is on: with child elements, a SoapObject "anyType" of them in order; with only text,
     * a SoapPrimitive; empty, a SoapObject "anyType" without properties.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, "anyType");
                String child = parser.getName();
                object.addProperty(child, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null)
            return object;
        if (text.length() == 0)
            return new SoapObject(namespace, "anyType");
        return new SoapPrimitive(namespace, name, text.toString());
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
