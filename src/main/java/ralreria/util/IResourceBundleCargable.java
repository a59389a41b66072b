/*
 * Declares the hook that GestorResourceBundle.cargarResource calls right after loading a bundle.
 */
package ralreria.util;

public interface IResourceBundleCargable
{
        /**
         * Receives the bundle name; the returned boolean becomes cargarResource's return value.
         */
        public boolean obtenerVariables(String sPerfil);
}
