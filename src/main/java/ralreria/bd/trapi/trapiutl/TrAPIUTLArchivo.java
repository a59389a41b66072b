package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Archivo anexo a un XML: nombre del fichero, tipo (PTD párrafo de tipo documento, PP plantilla de
 * procedimiento, TD tipo documento, TP tipo párrafo) y clave del registro que lo guarda.
 */
public class TrAPIUTLArchivo implements Serializable {

    private String nombre = null;
    private String tipo = null;
    private TpoPK id = null;

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public TpoPK getId() { return id; }
    public void setId(TpoPK id) { this.id = id; }
}
