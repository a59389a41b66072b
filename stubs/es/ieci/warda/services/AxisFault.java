// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda.services;

import javax.xml.namespace.QName;

/** Fallo del servicio de archivo: detalle 0 = c&#243;digo, detalle 1 = descripci&#243;n. */
public class AxisFault extends org.apache.axis.AxisFault {
	public AxisFault(String codigo, String descripcion) {
		super(new QName(codigo), descripcion, "WSwardA", new org.w3c.dom.Element[0]);
		addFaultDetail(new QName("codigo"), codigo);
		addFaultDetail(new QName("descripcion"), descripcion);
	}
}
