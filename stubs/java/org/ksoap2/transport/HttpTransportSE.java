// A stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE, written from the app's callers
// (service/WebserviceCall): POSTs a SOAP 1.1 envelope with HttpURLConnection and parses the answer.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Sends envelope.bodyOut and puts the answer in envelope.bodyIn; a SOAP fault or HTTP error is an IOException. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(in == null ? new byte[0] : readAll(in)), null);
            if (status / 100 == 2) {
                envelope.parse(parser);
                return;
            }
            try {
                envelope.parse(parser); // a fault is thrown with its faultstring
            } catch (XmlPullParserException notSoap) {
                // no parsable fault: the status tells
            }
            throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
