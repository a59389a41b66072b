/*
 * Implements TrServicioWS on an Axis Service by building a fresh dynamic Call for every operation.
 * getTrServicioWS binds an inner Cliente to an endpoint URL. Each Cliente method forwards to
 * invocar with the expected return class, the operation name, a space-separated list of parameter
 * names and the argument values in the same order. invocar creates the Call, points it at the URL,
 * registers bean mappings for the ten tpo classes under NS_TIPOS, wraps each value in a named
 * RPCParam and converts the reply when needed. The only state kept between calls is the URL each
 * Cliente holds.
 */
package ralreria.ws.cliente;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.RPCParam;
import org.apache.axis.utils.JavaUtils;

import ralreria.ws.tpo.BusObject;
import ralreria.ws.tpo.TrDatoContacto;
import ralreria.ws.tpo.TrDatosExpediente;
import ralreria.ws.tpo.TrExpedienteRelacionado;
import ralreria.ws.tpo.TrFase;
import ralreria.ws.tpo.TrFaseActual;
import ralreria.ws.tpo.TrInteresadoExpediente;
import ralreria.ws.tpo.TrMensajeCondicionAccion;
import ralreria.ws.tpo.TrProcedimiento;
import ralreria.ws.tpo.TrTransicionPosible;

/**
 * Cliente Axis del servicio web TrServicioWS (WEB-INF/server-config.wsdd), por invocación dinámica:
 * cada operación es un Call rpc/encoded con los tipos de ralreria.ws.tpo registrados como beans.
 */
public class TrServicioWSServiceLocator extends Service {

	/** Espacio de nombres de las operaciones del servicio. */
	public static final String NS_SERVICIO = "http://server.ws.ralreria";
	/** Espacio de nombres de los tipos de ralreria.ws.tpo. */
	public static final String NS_TIPOS = "http://tpo.ws.ralreria";

	/**
	 * Bean classes exchanged with the service. Each one is registered on every Call under
	 * NS_TIPOS, with its simple class name as the local part. A new request or response type gets
	 * a bean mapping only if it is listed here.
	 */
	private static final Class[] TIPOS = { BusObject.class, TrDatoContacto.class, TrDatosExpediente.class, TrExpedienteRelacionado.class,
			TrFase.class, TrFaseActual.class, TrInteresadoExpediente.class, TrMensajeCondicionAccion.class, TrProcedimiento.class,
			TrTransicionPosible.class };

	/**
	 * Rejects a null URL up front, before any Cliente exists, instead of letting it reach
	 * setTargetEndpointAddress on the first call.
	 */
	public TrServicioWS getTrServicioWS(URL url) throws ServiceException {
		if (url == null) throw new ServiceException("URL del servicio nula");
		return new Cliente(url);
	}

	/**
	 * Llama a la operación con los parámetros nombrados (nombres separados por espacios) y
	 * convierte la respuesta a la clase esperada.
	 */
	private Object invocar(URL url, Class retorno, String operacion, String nombres, Object... valores) throws RemoteException {
		// A new Call is made on each invocation, so type registrations and parameters never carry
		// over from one operation to the next.
		Call call;
		try {
			// createCall throws the checked ServiceException, which is rewrapped as an AxisFault
			// (a RemoteException) so invocar only declares RemoteException.
			call = (Call) createCall();
		} catch (ServiceException e) {
			throw AxisFault.makeFault(e);
		}
		call.setTargetEndpointAddress(url);
		call.setOperationName(new QName(NS_SERVICIO, operacion));
		for (int i = 0; i < TIPOS.length; i++) {
			QName qn = new QName(NS_TIPOS, TIPOS[i].getName().substring(TIPOS[i].getName().lastIndexOf('.') + 1));
			call.registerTypeMapping(TIPOS[i], qn, new BeanSerializerFactory(TIPOS[i], qn), new BeanDeserializerFactory(TIPOS[i], qn), false);
		}
		// Names and values pair by position: the i-th word of nombres names valores[i]. For
		// example, "busObject idExpediente" with (bo, "12") sends busObject=bo and
		// idExpediente="12". There must be at least as many values as names, or the loop throws
		// ArrayIndexOutOfBoundsException. Extra values are silently dropped. Words must be
		// separated by single spaces, because split turns a double space into an empty name.
		String[] param = nombres.split(" ");
		Object[] args = new Object[param.length];
		for (int i = 0; i < param.length; i++) args[i] = new RPCParam(param[i], valores[i]);
		// For void operations the reply is typically null. Otherwise it is the deserialized return
		// value.
		Object res = call.invoke(args);
		// Conversion happens only when there is a reply, a wanted class, and the reply is not
		// already an instance of that class. One example is an array that Axis deserialized as a
		// different array type. With retorno null the reply passes through untouched. The Cliente
		// methods cast the result to retorno, so the class passed and the cast must agree.
		if (res != null && retorno != null && !retorno.isInstance(res)) res = JavaUtils.convert(res, retorno);
		return res;
	}

	/**
	 * A non-static inner class, so its methods use the enclosing Service's invocar and createCall.
	 * It holds only the endpoint URL, which is fixed at construction.
	 */
	private class Cliente implements TrServicioWS {
		private final URL url;

		Cliente(URL _url) { url = _url; }

		public TrProcedimiento[] consultarProcedimientos(BusObject busObject, String idProcedimiento, String procedimiento, String sistema) throws RemoteException {
			// The name list must follow the argument order exactly, since invocar pairs names and
			// values by position.
			return (TrProcedimiento[]) invocar(url, TrProcedimiento[].class, "consultarProcedimientos", "busObject idProcedimiento procedimiento sistema",
					busObject, idProcedimiento, procedimiento, sistema);
		}

		public BigDecimal altaExpediente(BusObject busObject, String idProcedimiento, String numExpediente, String tituloExpediente,
				TrExpedienteRelacionado[] expedientesRelacionados, String fechaAlta, TrInteresadoExpediente[] interesados, String organismoPertenece,
				String organismoEnvia, String observaciones) throws RemoteException {
			// Ten names paired with ten values. Adding or reordering a parameter requires the same
			// change in both the name string and the value list.
			return (BigDecimal) invocar(url, BigDecimal.class, "altaExpediente",
					"busObject idProcedimiento numExpediente tituloExpediente expedientesRelacionados fechaAlta interesados organismoPertenece organismoEnvia observaciones",
					busObject, idProcedimiento, numExpediente, tituloExpediente, expedientesRelacionados, fechaAlta, interesados, organismoPertenece,
					organismoEnvia, observaciones);
		}

		public TrDatosExpediente consultarExpediente(BusObject busObject, String idExpediente) throws RemoteException {
			return (TrDatosExpediente) invocar(url, TrDatosExpediente.class, "consultarExpediente", "busObject idExpediente", busObject, idExpediente);
		}

		public TrFaseActual[] consultarFaseActual(BusObject busObject, String idExpediente) throws RemoteException {
			return (TrFaseActual[]) invocar(url, TrFaseActual[].class, "consultarFaseActual", "busObject idExpediente", busObject, idExpediente);
		}

		public TrTransicionPosible[] consultarTransiciones(BusObject busObject, String idExpediente, BigDecimal idFase) throws RemoteException {
			return (TrTransicionPosible[]) invocar(url, TrTransicionPosible[].class, "consultarTransiciones", "busObject idExpediente idFase",
					busObject, idExpediente, idFase);
		}

		public TrMensajeCondicionAccion[] tramitarExpediente(BusObject busObject, String idExpediente, BigDecimal idTransicion, BigDecimal idFase,
				String fecha, String fechaLimite, String tipoReserva, String observaciones) throws RemoteException {
			return (TrMensajeCondicionAccion[]) invocar(url, TrMensajeCondicionAccion[].class, "tramitarExpediente",
					"busObject idExpediente idTransicion idFase fecha fechaLimite tipoReserva observaciones",
					busObject, idExpediente, idTransicion, idFase, fecha, fechaLimite, tipoReserva, observaciones);
		}

		public void enviarDatosExpediente(BusObject busObject, String idExpediente, String mensajeXML) throws RemoteException {
			// Passing null as retorno skips conversion, and the reply, if any, is discarded.
			invocar(url, null, "enviarDatosExpediente", "busObject idExpediente mensajeXML", busObject, idExpediente, mensajeXML);
		}

		public String devolverDatosExpediente(BusObject busObject, String idExpediente) throws RemoteException {
			return (String) invocar(url, String.class, "devolverDatosExpediente", "busObject idExpediente", busObject, idExpediente);
		}

		public void enviarDocumento(BusObject busObject, String idExpediente, BigDecimal idFase, String idTipoDocumento, String nombre, String fecha,
				String observaciones, String formato, String nombreFichero, byte[] documento) throws RemoteException {
			// Ten names for ten values, with documento last. The byte array goes as an ordinary
			// RPCParam value.
			invocar(url, null, "enviarDocumento", "busObject idExpediente idFase idTipoDocumento nombre fecha observaciones formato nombreFichero documento",
					busObject, idExpediente, idFase, idTipoDocumento, nombre, fecha, observaciones, formato, nombreFichero, documento);
		}

		public void borrarExpediente(BusObject busObject, String idExpediente) throws RemoteException {
			invocar(url, null, "borrarExpediente", "busObject idExpediente", busObject, idExpediente);
		}
	}
}
