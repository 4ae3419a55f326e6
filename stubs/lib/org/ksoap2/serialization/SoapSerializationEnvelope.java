/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request object as a document/literal
 * SOAP 1.1 body and reads the answer's body back into SoapObject and SoapPrimitive values.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the answer: the operation's result. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject))
			return null;
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	/**
	 * The dotNet, version and encodingStyle fields are ignored here, whereas in ksoap2 they change
	 * how the body is written.
	 */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		SoapObject request = (SoapObject) bodyOut;
		sb.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			sb.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "UTF-8");
		while (parser.next() != XmlPullParser.START_TAG || !parser.getName().equals("Body")) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("no SOAP body");
		}
		parser.nextTag();
		// A fault becomes a plain IOException here; ksoap2 instead throws a SoapFault, an
		// IOException subclass that carries the fault code and string.
		if (parser.getName().equals("Fault"))
			throw new IOException("SOAP fault: " + readElement(parser));
		bodyIn = readElement(parser);
	}

	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		StringBuilder text = new StringBuilder();
		SoapObject object = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (object == null)
					object = new SoapObject(namespace, name);
				String child = parser.getName();
				object.addProperty(child, readElement(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
