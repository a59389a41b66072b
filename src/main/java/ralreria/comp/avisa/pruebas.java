/*
 * Opens a database connection and builds a TrAvisador from the default component's stored
 * configuration, then fills a three-entry recipient array that no notice is ever sent to.
 */
package ralreria.comp.avisa;

import ralreria.bd.Conexion;

public class pruebas {

	// PRUEBAS     
	public static void main(String[] args) {
		
		try {
			
			Conexion conn = new Conexion();
			
			// Creo el avisador con la componente por defecto
			new TrAvisador(conn);			
			
			
			String[] usuario = new String[3]; 
			
			usuario[0]="usuario1@correo.example";
			usuario[1]="usuario2@correo.example";
			usuario[2]="usuario3@correo.example";

		} catch (Exception e) {	

			// Any failure, including a missing or duplicated component in the constructor, ends
			// here as a printed stack trace.
			e.printStackTrace();

		}
		
	}	
}
