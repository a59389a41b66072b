package ralreria.bd;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ralreria.util.Log;

/**
 * Conjunto de operaciones comunes agrupadas para reutilizarlas en las distintas operaciones del modelo.
 */
public class RecursosBDUtil
{
	private static Log log = new Log(RecursosBDUtil.class);

	/** 
	 * Cierra los recursos (Statement y ResultSet) de forma segura.
	 * 
	 * @param pstmt Statement al que se aplicara el close.
	 * @param rs ResultSet al que se aplicara el close.
	 */
	public static void cerrarRecursos(Statement pstmt, ResultSet rs)
	{
	
		// The ResultSet is closed before its Statement. The finally block still closes the
		// Statement if rs.close fails. Null arguments are skipped, and errors are only logged.
		try
		{
			// Cierro el result set
			if(rs != null)
					rs.close();
	
		} catch(SQLException rsExc) {
			log.error(rsExc);
			
		} finally {
			// cierro el Statement
            try{
                if(pstmt != null)
                	 pstmt.close();
	        }catch(SQLException pstmtExc){
	            log.error(pstmtExc);
            }
	 	}
	}

}
