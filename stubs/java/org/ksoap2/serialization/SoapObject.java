// A stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, written from the app's callers
// (service/WebserviceCall, service/SoapParser): a named element with ordered, named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /** The first property of that name. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0)
            throw new RuntimeException("illegal property: " + name);
        return values.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** As ksoap2 prints it: name{prop=value; prop2=value2; } */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++)
            out.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return out.append('}').toString();
    }
}
