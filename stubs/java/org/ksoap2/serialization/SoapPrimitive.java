// A stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive, written from the app's callers
// (service/WebserviceCall, service/SoapParser): an element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final Object value;

    /** Namespace and name as in ksoap2; the callers only read the text. */
    public SoapPrimitive(String namespace, String name, Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
