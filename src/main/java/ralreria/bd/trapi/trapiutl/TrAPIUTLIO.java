package ralreria.bd.trapi.trapiutl;

import java.util.ArrayList;

/**
 * Clase que actua como almacen. Guarda los archivos que hay
 * que pasarle a la API.
 */

public class TrAPIUTLIO {

    /**
     * This untyped list holds TrAPIUTLArchivo objects. addArchivo is the only method that adds to
     * it, and it skips nulls.
     */
    private ArrayList listaNombreFicheros = new ArrayList();

    /**
     * Indica si se ha inicializado la lista de ficheros
     *
     * @return boolean Indica si se ha inicializado la lista de ficheros.
     */
    public boolean hayListaFicheros() {
        // The list is created with the object and never reassigned in this class, so this returns
        // true for every instance.
        if (listaNombreFicheros != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indica si la lista de ficheros está vacía
     *
     * @return boolean true si la lista de ficheros no contiene ningún elemento
     */
    public boolean listaFicherosVacia() {
        if ((listaNombreFicheros == null) || (listaNombreFicheros.isEmpty()))
            return true;
        else
            return false;
    }
    
    /**
     * Añade un elemento a la lista de ficheros
     *
     * @param archivo Elemento a añadir a la lista de ficheros
     */
    public void addArchivo(TrAPIUTLArchivo archivo) {
        if (archivo != null) {
            listaNombreFicheros.add(archivo);
        }
    }

    /**
     * Devuelve un array que contiene los elementos de la lista de ficheros actual
     *
     * @return TrAPIUTLArchivo[] Elementos de la lista de ficheros
     */
    public TrAPIUTLArchivo[] getArchivos() {

        TrAPIUTLArchivo[] alistaNombreFicheros = null;

        if (hayListaFicheros()) {
            // A presized array lets toArray fill it in place and keeps the element type. An empty
            // list gives an empty array, not null.
            alistaNombreFicheros = new TrAPIUTLArchivo[listaNombreFicheros.size()];
            alistaNombreFicheros = (TrAPIUTLArchivo[]) listaNombreFicheros.toArray(alistaNombreFicheros);
        }
        return alistaNombreFicheros;

    }
}
