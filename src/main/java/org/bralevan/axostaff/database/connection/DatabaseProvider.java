package org.bralevan.axostaff.database.connection;

import java.sql.Connection;
import java.sql.SQLException;

import org.bralevan.axostaff.database.DatabaseType;

/**
 * Interfaz estándar para los proveedores de base de datos.
 */
public interface DatabaseProvider {

    /**
     * Inicializa el proveedor de base de datos.
     * @throws Exception Si hay error durante la inicialización
     */
    void init() throws Exception;

    /**
     * Obtiene una conexión a la base de datos.
     * @return Objeto Connection abierto
     * @throws SQLException Si la conexión falla
     */
    Connection getConnection() throws SQLException;

    /**
     * Cierra las conexiones y libera recursos de la base de datos.
     */
    void close();

    /**
     * Devuelve el tipo de base de datos de este proveedor.
     */
    DatabaseType getType();
}
