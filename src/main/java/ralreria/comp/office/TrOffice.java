package ralreria.comp.office;

import java.math.BigDecimal;

import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.trapiui.tpo.TrVariableDocExp;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.criptografia.StaticDesEncrypter;

/**
 * <p>Title: Interface de obtencion de componentes leer documentos Office por el servidor para ralreria </p>
 * <p>Description: Ralreria </p>
 */

public class TrOffice{

	private TrAPIUI apiUI=null;
	private Log log;
  public static String OO_COMP="WEBOFFICE";
	private static String OO_COPIES_NOMBRE="OO_COPIES";
	private static String OO_TIPO_APERT_NOMBRE="OO_TIPO_APERT_DOC";
	private static String OO_TIPO_DESTINO_NOMBRE="OO_TIPO_DESTINO";
	private static String OO_MARCA_VARIABLE_NOMBRE="OO_MARCA_VARIABLE";
	private static String OO_SEPARADOR_COLUMNA_NOMBRE="OO_SEPARADOR_COLUMNA";
	private static String OO_SEPARADOR_FILA_NOMBRE="OO_SEPARADOR_FILA";
	private static String OO_FORMATO_TABLA_NOMBRE="OO_FORMATO_TABLA";
	private static String OO_AUTO_AJUSTE_TABLA_NOMBRE="OO_AUTO_AJUSTE_TABLA";
	private static String OO_MODO_APERTURA_NOMBRE="OO_MODO_APERTURA_APP";
	private static String OO_AUTO_GUARDA_NOMBRE="OO_AUTO_GUARDA";
	private static String OO_PREFIJO_TABLA_NOMBRE="OO_PREFIJO_TABLA";
	private static String OO_PREFIJO_IMAGEN_NOMBRE="OO_PREFIJO_IMAGEN";

  //alfresco
  private static String OO_DATOS_ALFRESCO_NOMBRE="OO_DATOS_ALFRESCO";
  private static String OO_TIPO_APERT_LOADED = "loaded";
  //alfresco
  private static String OO_TIPO_APERT_LOADED_ALFRESCO="loaded_alfresco";

	private static String OO_COPIES_VALOR="1";
	private static String OO_TIPO_APERT_VALOR=OO_TIPO_APERT_LOADED;

	private static String OO_TIPO_DESTINO_VALOR="StarOffice XML (Writer)";
	private static String OO_MARCA_VARIABLE_VALOR="$$";
	private static String OO_SEPARADOR_COLUMNA_VALOR=",";
	private static String OO_SEPARADOR_FILA_VALOR=";";
	private static String OO_FORMATO_TABLA_VALOR="Ninguno";
	private static String OO_AUTO_AJUSTE_TABLA_VALOR="false";
	private static String OO_MODO_APERTURA_VALOR="view";
	private static String OO_AUTO_GUARDA_VALOR="false";
	private static String OO_PREFIJO_TABLA_VALOR="TAB_";
	private static String OO_PREFIJO_IMAGEN_VALOR="IMG_";


  //Propiedades del componente.
  private String copies=null;
	private String tipoSource=null;
	private String tipoDocPorDefecto=null;
	private String marcaVariable=null;
	private String separadorColumna=null;
	private String separadorFila=null;
	private String formatoTabla=null;
	private String autoAjusteTabla=null;
	private String modoApertura=null; //view o edit
	private String autosave=null;
	private String preTabla=null;
	private String preImagen=null;
  private String datosAlfresco=null;

  private static long EXCP_SERVICIO = -30008;
	private static String MESG_SERVICIO = "ERROR DE SERVICIO";

  public TrOffice(TrAPIUI _apiUI,String comp)throws TrException{
    try{
      log=new Log(this.getClass().getName());
  		log.info("Inicializando componente TrOffice.");

    	apiUI = _apiUI;
      if(apiUI==null)
         throw new TrException("Error a acceder al API");

    	String componente=comp;
    	if(componente==null || componente.equals(""))
      		componente=OO_COMP;

    	//Recuperar el componente
    	log.debug("Recupero la Componente.");
      	ClausulaWhere where = new ClausulaWhere();
      	 where.addExpresion(TrComponente.CAMPO_NOMBRE,OperadorWhere.OP_LIKE,componente);
	       TrComponente componentes[] = apiUI.obtenerComponentes(null, where, null);

	    if(componentes!=null && componentes.length>0){
	      //Obtenemos las propiedades del componentes.
	      copies = this.getDatoComponente(OO_COPIES_NOMBRE,componentes[0].getREFCOMPONENTE());
	      tipoDocPorDefecto = this.getDatoComponente(OO_TIPO_DESTINO_NOMBRE,componentes[0].getREFCOMPONENTE());
	      tipoSource = this.getDatoComponente(OO_TIPO_APERT_NOMBRE,componentes[0].getREFCOMPONENTE());
	      marcaVariable = this.getDatoComponente(OO_MARCA_VARIABLE_NOMBRE,componentes[0].getREFCOMPONENTE());
	      separadorColumna = this.getDatoComponente(OO_SEPARADOR_COLUMNA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      separadorFila = this.getDatoComponente(OO_SEPARADOR_FILA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      formatoTabla = this.getDatoComponente(OO_FORMATO_TABLA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      autoAjusteTabla = this.getDatoComponente(OO_AUTO_AJUSTE_TABLA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      modoApertura = this.getDatoComponente(OO_MODO_APERTURA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      autosave = this.getDatoComponente(OO_AUTO_GUARDA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      preTabla = this.getDatoComponente(OO_PREFIJO_TABLA_NOMBRE,componentes[0].getREFCOMPONENTE());
	      preImagen = this.getDatoComponente(OO_PREFIJO_IMAGEN_NOMBRE,componentes[0].getREFCOMPONENTE());
        datosAlfresco = this.getDatoComponente(OO_DATOS_ALFRESCO_NOMBRE,componentes[0].getREFCOMPONENTE());
	    }
	    	log.debug("Recupero los Datos Componente.");
	    	log.debug("separadorColumna: "+separadorColumna);
	    	log.debug("separadorFila: "+separadorFila);
	    	log.debug("formatoTabla: "+formatoTabla);
	    	log.debug("modoApertura: "+modoApertura);
	    	log.debug("autosave: "+autosave);
	    	log.debug("preTabla: "+preTabla);
	    	log.debug("preImagen: "+preImagen);
        log.debug("datosAlfresco: "+datosAlfresco);

			comprobarNulos();

    	}catch(TrException tre){
      		log.error("Error no esperado: "+tre.getErrorCode());
          	throw tre;
        } catch (Exception e) {
        	log.error(e.getMessage());
        	throw new TrException(EXCP_SERVICIO, e.getMessage());
    	}

  }

  public TrOffice(TrAPIUI _apiUI)throws TrException{
  	this(_apiUI,OO_COMP);
  }

  public TrOffice(TrAPIUI _apiUI,String copies,String tipoSource,String tipoDocPorDefecto,String marcaVariable,String separadorColumna,
  		String separadorFila,String formatoTabla,String autoAjusteTabla,String autosave,String prefijoTabla,String prefijoImagen){
    	apiUI = _apiUI;
    	this.copies=copies;
    	this.tipoSource=tipoSource;
    	this.tipoDocPorDefecto=tipoDocPorDefecto;
    	this.marcaVariable=marcaVariable;
    	this.separadorColumna=separadorColumna;
    	this.separadorFila=separadorFila;
    	this.formatoTabla=formatoTabla;
    	this.autoAjusteTabla=autoAjusteTabla;
    	this.autosave=autosave;
		this.preTabla=prefijoTabla;
		this.preImagen=prefijoImagen;

		comprobarNulos();
  }

  /**
   *	Comprobamos los datos
   */
  private void comprobarNulos(){

  	if(copies==null || copies.equals(""))
	    copies=OO_COPIES_VALOR;

    if(tipoSource==null || tipoSource.equals(""))
  		tipoSource=OO_TIPO_APERT_VALOR;

  	if(tipoDocPorDefecto==null || tipoDocPorDefecto.equals(""))
  		tipoDocPorDefecto=OO_TIPO_DESTINO_VALOR;

  	if(marcaVariable==null || marcaVariable.equals(""))
  		marcaVariable=OO_MARCA_VARIABLE_VALOR;

  	if(separadorColumna==null || separadorColumna.equals(""))
  		separadorColumna=OO_SEPARADOR_COLUMNA_VALOR;

  	if(separadorFila==null || separadorFila.equals(""))
  		separadorFila=OO_SEPARADOR_FILA_VALOR;

  	if(formatoTabla==null || formatoTabla.equals(""))
  		formatoTabla=OO_FORMATO_TABLA_VALOR;

  	if(autoAjusteTabla==null || autoAjusteTabla.equals(""))
  		autoAjusteTabla=OO_AUTO_AJUSTE_TABLA_VALOR;

  	if(modoApertura==null || modoApertura.equals(""))
  		modoApertura=OO_MODO_APERTURA_VALOR;

  	if(autosave==null || autosave.equals(""))
  		autosave=OO_AUTO_GUARDA_VALOR;

  	if(preTabla==null || preTabla.equals(""))
  		preTabla=OO_PREFIJO_TABLA_VALOR;

  	if(preImagen==null || preImagen.equals(""))
  		preImagen=OO_PREFIJO_IMAGEN_VALOR;

  }

  /**
   * Este método genera el XML para el weboffice.
   * @param docExp String de la ref del doc
   * @param modoApertura String
   * @param urlDescarga String
   * @param sesion String
   * @return StringBuffer
   */
  public StringBuffer generaXML(String docExp, String modoApertura, String urlDescarga, String sesion){

  	try{

	  	log.debug("Entramos en generaXML");
	  	log.debug("Parámetros: "+docExp+" , "+modoApertura+" , "+urlDescarga+" , "+sesion);

	  	StringBuffer xml = new StringBuffer();

	  	if (modoApertura!=null && !modoApertura.equals(""))
	  		this.modoApertura=modoApertura;

	  	//Obtenemos el documento expediente.
	  	if (docExp==null ||docExp.equals("") ||urlDescarga==null || urlDescarga.equals("") || sesion==null || sesion.equals("")){
	  		throw new TrException(EXCP_SERVICIO,"EL IDENTIFICADOR DE DOCUMENTO NO ES CORRECTO");
	  	}

	  	BigDecimal doc = new BigDecimal(docExp);
	  	TpoPK pk = new TpoPK(doc);

	  	String nombreDoc = null;
		ClausulaWhere where = new ClausulaWhere();
	    where.addExpresion(TrDocumentoExpediente.CAMPO_REFDOCEXP,OperadorWhere.OP_IGUAL,pk.toString());
	    TrDocumentoExpediente documentoExp[] = apiUI.obtenerDocumentosExpediente(null,false,where, null);
	    String usuario = apiUI.obtenerUsuarioSistema(new TpoString());
    	String sist = "";
    	//alfresco
    	String refWarda = "";
    	String refWardaAnx = "";
    	String idCompWarda = "";
    	String idCompWardaSistema = "";

        if(documentoExp!=null && documentoExp.length>0) {
                nombreDoc = documentoExp[0].getNOMBREFICHERO();
                refWarda = documentoExp[0].getREFWARDA();
                refWardaAnx = documentoExp[0].getREFWARDAANX();
                idCompWarda= (documentoExp[0].getREFCOMPONENTE()!=null ? documentoExp[0].getREFCOMPONENTE().toString() : null);

                TrComponente compGuar = apiUI.obtenerSistemaEstablecido().getCOMPONENTEGUAR();
                if(compGuar!=null && compGuar.getREFCOMPONENTE()!=null && compGuar.getREFCOMPONENTE().getPkVal()!=null){
                  idCompWardaSistema= compGuar.getREFCOMPONENTE().toString();
                }

                /**Obtenemos los datos de la aplicación*/
                TrSistema[] sistema = null;
                if (documentoExp[0].getTIPODOC()!=null && documentoExp[0].getTIPODOC().getSTMA()!=null && documentoExp[0].getTIPODOC().getSTMA().getREFSTMA()!=null){
                    sistema = apiUI.obtenerSistemas(documentoExp[0].getTIPODOC().getSTMA().getREFSTMA(), null, null);
                    if (sistema!=null && sistema.length>0){
                        sist = sistema[0].getCODSTMA();
                    }
                }
        }

	    //Generamos el XML
	    xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n");
	    xml.append("<ooconfig>\n");
	    xml.append("<document type=\""+this.modoApertura+"\" copies=\""+copies+"\" autosave=\""+autosave+"\">\n");
	    String sPath =
	              new StringBuffer().append(urlDescarga).append("/ralreria/DescargaDoc").append(
	                    ";jsessionid=").append(sesion).append("?docExp=").append(docExp).toString();

        //alfresco
        if(OO_TIPO_APERT_LOADED_ALFRESCO.equals(tipoSource)){

            String paramAlfresco="";
            if(datosAlfresco != null && !"".equals(datosAlfresco) && refWardaAnx != null && !"".equals(refWardaAnx)) {
                paramAlfresco = datosAlfresco + "#" + refWardaAnx;
                sPath = StaticDesEncrypter.getInstance().encode(paramAlfresco);
            } else {

                log.debug("refWardaAnx: "+refWardaAnx);
                log.debug("idCompWarda: "+idCompWarda);
                log.debug("idCompWardaSistema: "+idCompWardaSistema);

                //comprobamos que el componente de guarda del sistema y en el que se guardó el documento es el mismo
                if(refWardaAnx != null && !"".equals(refWardaAnx) &&
                   idCompWarda != null && !"".equals(idCompWarda) &&
                   idCompWardaSistema != null && !"".equals(idCompWardaSistema) &&
                   idCompWarda.equals(idCompWardaSistema)) {

                    //obtenemos el usuario, contraseña y datos del componente
                    String usuAlfresco = "";
                    String passAlfresco = "";
                    String location="";
                    String rootSpace="";
                    String spaceStore="";
                    //componente
                    TrComponente[] compWarda = apiUI.obtenerComponentes(new TpoPK(idCompWardaSistema), null, null);
                    if(compWarda!=null && compWarda.length>0) {
                        usuAlfresco=compWarda[0].getUSUARIO();
                        passAlfresco=compWarda[0].getPASSWORD();
                    }
                    //datos del componente
                    ClausulaWhere wDatoComp=new ClausulaWhere();
                    wDatoComp.addExpresion(TrDatoComponente.CAMPO_REFCOMP, OperadorWhere.OP_IGUAL, idCompWardaSistema);
                    TrDatoComponente[] datosComp = apiUI.obtenerDatosComponente(null, wDatoComp, null);
                    //vector de datos del componente
                    if(datosComp!=null && datosComp.length>0) {
                        //leemos los datos del componente
                        for(int i=0;i<datosComp.length;i++) {
                            //leemos el dato de la localizacion
                            if("LOCATION".equalsIgnoreCase(datosComp[i].getATRIBUTO())) {
                                location = datosComp[i].getVALOR();
                            }
                            //rootSpace
                            else if("ROOTSPACE".equalsIgnoreCase(datosComp[i].getATRIBUTO())) {
                                rootSpace = datosComp[i].getVALOR();
                            }
                            //spaceStore
                            else if("SPACESTORE".equalsIgnoreCase(datosComp[i].getATRIBUTO())) {
                                spaceStore = datosComp[i].getVALOR();
                            }
                        }
                    }
                    log.debug("usuAlfresco: "+usuAlfresco);
                    log.debug("location: "+location);
                    log.debug("rootSpace: "+rootSpace);
                    log.debug("spaceStore: "+spaceStore);
                    //comprobamos que existan los datos para poder leer desde Alfresco
                    if(usuAlfresco != null && !"".equals(usuAlfresco) && passAlfresco != null && !"".equals(passAlfresco) &&
                       location != null && !"".equals(location) && rootSpace != null && !"".equals(rootSpace) &&
                       spaceStore != null && !"".equals(spaceStore)) {
                        paramAlfresco = "#" + location + "#" + usuAlfresco + "#" + passAlfresco + "#" + rootSpace + "#" + spaceStore +
                                        "#" + refWardaAnx;
                        sPath = StaticDesEncrypter.getInstance().encode(paramAlfresco);
                    } else {
                        log.info("Algunos de los datos del componente para Alfresco no está definido correctamente.");
                        tipoSource = OO_TIPO_APERT_LOADED;
                    }
                } else {
                    log.info("El documento no tiene REF_WARDA_ANX o el componente dónde se guardó no es el mismo que hay en el sistema establecido. "+
                             "Abrimos weboffice en modo LOADED");
                    tipoSource = OO_TIPO_APERT_LOADED;
                }
            }
        }

	    xml.append("<source type=\""+tipoSource+"\">\n");
	    xml.append("<path>");
	    xml.append(sPath);
	    xml.append("</path>\n");
	    xml.append("</source>\n");

	    xml.append("<storage>\n");
	    xml.append("<path>");
	    xml.append(new StringBuffer().append(urlDescarga).append(
	          "/ralreria/OOSubidaDoc/").append(nombreDoc).append(";jsessionid=").append(sesion).append("?docExp=").append(docExp).append(
	          ";").append(sist).append(";").append(usuario).append(";").append(tipoDocPorDefecto)
	          .toString());
	    xml.append("</path>\n");
	    xml.append("<defaulttype>");
	    xml.append(tipoDocPorDefecto);
	    xml.append("</defaulttype>\n");
	    xml.append("</storage>\n");

	    //Obtenemos las variables, con pk especificado coge las asociadas al doc.
	    TrVariableDocExp vars[] = apiUI.obtenerVariablesDocumentoExp(pk,null,null);

	    //Generamos el XML de variables.
	    xml.append("<variables mark=\""+marcaVariable+"\" columnseparator=\""+separadorColumna+"\" rowseparator=\""+separadorFila+"\" defaultformattable=\""+formatoTabla+"\">\n");

	    if(vars!=null){
		    for(int i=0;i<vars.length;i++){
		    	if(vars[i].getNOMBRE().indexOf(preTabla)>-1){ //Buscamos las tablas por el prefijo de tabla
		    		xml.append("<table formattable=\""+formatoTabla+"\" autofit=\""+autoAjusteTabla+"\">\n");
		    		xml.append("<name>");
		    		xml.append(vars[i].getNOMBRE());
		    		xml.append("</name>\n");

			        for(int j=1;j<=Integer.parseInt(copies);j++){
			        	xml.append("<value copy=\""+j+"\">");

			        	//Recuperar valor variable
			        	try{
			        		String valor=apiUI.obtenerValorVariable(vars[i].getREFVARIABLE(),pk);
			        		if(valor!=null)
			  	  				xml.append(codificar(valor));

			        	}catch(TrException tr){
			        		xml.append(new StringBuffer().append("##NO SE PUDO OBTENER EL VALOR DE LA VARIABLE ").append(vars[i].getNOMBRE()).append("## (").append(codificar(tr.getMessage())).append(")").toString());
			        	}

			        	xml.append("</value>\n");
			        }
		        	xml.append("</table>\n");

		    	}else if(vars[i].getNOMBRE().indexOf(preImagen)>-1){ //Buscamos las imagenes por el prefijo de imagen
		    		xml.append("<image>\n");
		    		xml.append("<name>");
		    		xml.append(vars[i].getNOMBRE());
		    		xml.append("</name>\n");

			        for(int j=1;j<=Integer.parseInt(copies);j++){
			        	xml.append("<path copy=\""+j+"\">");

			        	//Recuperar valor variable
			        	try{
			        		String valor=apiUI.obtenerValorVariable(vars[i].getREFVARIABLE(),pk);
			        		if(valor!=null)
			  	  				xml.append(codificar(valor));

			        	}catch(TrException tr){
                  xml.append(new StringBuffer().append("##NO SE PUDO OBTENER EL VALOR DE LA VARIABLE ").append(vars[i].getNOMBRE()).append("## (").append(codificar(tr.getMessage())).append(")").toString());
			        	}

			        	xml.append("</path>\n");
			        }
		        	xml.append("</image>\n");


		    	}else{ //Son variables normales

		    		xml.append("<normal>\n");
		    		xml.append("<name>");
		    		xml.append(vars[i].getNOMBRE());
		    		xml.append("</name>\n");

			        for(int j=1;j<=Integer.parseInt(copies);j++){
			        	xml.append("<value copy=\""+j+"\">");

			        	//Recuperar valor variable
			        	try{
			        		String valor=apiUI.obtenerValorVariable(vars[i].getREFVARIABLE(),pk);
			        		if(valor!=null)
			  	  				xml.append(codificar(valor));

			        	}catch(TrException tr){
                  xml.append(new StringBuffer().append("##NO SE PUDO OBTENER EL VALOR DE LA VARIABLE ").append(vars[i].getNOMBRE()).append("## (").append(codificar(tr.getMessage())).append(")").toString());
			        	}

			        	xml.append("</value>\n");
			        }
		        	xml.append("</normal>\n");

		    	}
		    }
	    }
	    xml.append("</variables>\n");
	    xml.append("</document>\n");
	    xml.append("</ooconfig>\n");

	    log.debug("---------------------- xml weboffice -------------------------------");
	    log.debug(xml.toString());
	    log.debug("--------------------------------------------------------------------");
	    return xml;
  	}catch (Exception ex){
  		ex.printStackTrace();
  		return null;
  	}
  }

  /**
   * Este método se encarga de establecer los caracteres necesarios para ser utilizados en un XML.
   * @param cadena String
   * @return String
   */
  public String codificar(String cadena){

  	if (cadena==null)
  		return null;

    // escapamos los caracteres especiales de XML, incluidas comillas simples, dobles y saltos de linea
    char comillasDobles = 34;
    String strComillasDobles = new String(new StringBuffer().append(comillasDobles).toString());
    String resultado  = cadena.replaceAll("&","&amp;");
        resultado = resultado.replaceAll("<","&lt;");
        resultado = resultado.replaceAll(">","&gt;");
        resultado = resultado.replaceAll("'","&apos;");
        resultado = resultado.replaceAll(strComillasDobles,"&quot;");
        resultado = resultado.replaceAll("\n","&#xA;");
    return resultado;
  }

  /**
   *	Este método obtiene el dato de un componente.
   * @param datoComponente String
   * @param idComponente TpoPK
   * @throws TrException
   * @return String
   *
   */
  private String getDatoComponente(String datoComponente,TpoPK idComponente) throws TrException{

    	if (idComponente!=null){ //NO Obligatorio
			ClausulaWhere whereD = new ClausulaWhere();
	        	whereD.addExpresion( TrDatoComponente.CAMPO_REFCOMP,OperadorWhere.OP_IGUAL,idComponente.toString());
	        	whereD.addExpresion( TrDatoComponente.CAMPO_ATRIBUTO,OperadorWhere.OP_LIKE,datoComponente);
	        TrDatoComponente comp[] = apiUI.obtenerDatosComponente( null, whereD, null );

	        if (comp!=null && comp.length > 0 )
           		return comp[0].getVALOR();
    	}
		return null;
  }

}
