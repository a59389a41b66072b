-- Datos mínimos para arrancar ralreria. Se cargan después de esquema.sql.

-- Sistema por defecto (TRSTMA) sin conexión al bus, con sus componentes externos.
INSERT INTO GN_SISTEMAS (X_STMA, C_SISTEMA, D_SISTEMA, V_CONEX_BUS, COMP_X_COMP_GUAR, COMP_X_COMP_FIRMA, COMP_X_COMP_AVI,
  COMP_X_COMP_NOTI, COMP_X_COMP_INF) VALUES (1, 'RALRERIA', 'Sistema de tramitación ralreria', 'N', 2, 3, 4, 5, 6);

-- Componentes de servicios externos en localhost (en pruebas los atienden los sustitutos de stubs/).
-- RALRERIA lleva el código del tramitador en el bus (el nombre es el valor de TRSTMA).
INSERT INTO TR_COMPONENTES (X_COMP, C_NOMBRE, D_DESCRIPCION, T_DIRECCION_IP, C_NIWA) VALUES
  (1, 'RALRERIA', 'Este tramitador', 'localhost', 1),
  (2, 'W@RDA', 'Archivo de documentos', 'localhost', 1),
  (3, 'PORT@FIRMAS', 'Portafirmas', 'localhost', NULL),
  (4, '@VISADOR', 'Avisos', 'localhost', NULL),
  (5, 'NOTIFIC@DOR', 'Notificaciones electrónicas', 'localhost', NULL),
  (6, 'W@NDA', 'Bus de integración', 'localhost', NULL);
SELECT setval('TR_S_COMP', 6);
INSERT INTO TR_DATOS_COMPONENTE (X_DATC, COMP_X_COMP, C_ATRIBUTO, T_VALOR) VALUES
  (1, 2, 'PROTOCOLO', 'http'), (2, 2, 'PUERTO', '8080'), (3, 2, 'RUTA', '/warda/services/wardA'),
  (4, 2, 'ROL', 'TRAMITADOR'), (5, 2, 'TIMEOUT', '30000'),
  (6, 3, 'PROTOCOLO', 'http'), (7, 3, 'PUERTO', '8080'), (8, 3, 'RUTA', '/pfirma/services/PfServicioWS'),
  (9, 4, 'PROTOCOLO', 'http'), (10, 4, 'PUERTO', '8080'), (11, 4, 'RUTA', '/avisador/services/ArServicioWS'),
  (12, 5, 'PROTOCOLO', 'http'), (13, 5, 'PUERTO', '8080'), (14, 5, 'RUTA', '/notificador/services/NotificadorWS'),
  (15, 5, 'CODSERVICIO', '1'),
  (16, 6, 'PROTOCOLO', 'http'), (17, 6, 'PUERTO', '8080'), (18, 6, 'PROCEDIMIENTOS', '/bus/procedimientos'),
  (19, 6, 'EXPEDIENTES', '/bus/expedientes'), (20, 6, 'DOCUMENTOS', '/bus/documentos'),
  (21, 6, 'INTERESADOS', '/bus/interesados'), (22, 6, 'ROL', 'TRAMITADOR'), (23, 6, 'TIMEOUT', '30000');
SELECT setval('TR_S_DATC', 23);
INSERT INTO GN_CONSTANTES (C_CONSTANTE, D_CONSTANTE, V_CONSTANTE) VALUES ('TRSTMA', 'Código del sistema por defecto', 'RALRERIA');
INSERT INTO GN_CONSTANTES (C_CONSTANTE, D_CONSTANTE, V_CONSTANTE) VALUES ('TRVERS', 'Versión de ralreria', '1.0');
INSERT INTO TR_CONSTANTES (C_CONSTANTE, STMA_X_STMA, D_CONSTANTE, V_CONSTANTE) VALUES ('TRVERS', 1, 'Versión de ralreria', '1.0');
-- Dirección del servlet DescargaXML (web.xml) con la que TrAPIUTL.obtenerURLDescargaXML forma los enlaces de descarga.
INSERT INTO TR_CONSTANTES (C_CONSTANTE, STMA_X_STMA, D_CONSTANTE, V_CONSTANTE) VALUES ('DESCARGA_XML_JAVA', 1, 'URL del servlet de descarga de XML', 'http://localhost:8080/servlet/DescargaXML');

-- Roles y usuarios. ralreria es el usuario de la conexión por defecto.
INSERT INTO TR_PERFILES_USUARIOS (X_PEUS, C_NOMBRE, D_DESCRIPCION, STMA_X_STMA) VALUES
  (1, 'TR_R_USUARIO', 'Usuario de tramitación', 1),
  (2, 'TR_R_ADMINISTRADOR', 'Administrador de tramitación', 1);
SELECT setval('TR_S_PEUS', 2);
INSERT INTO GN_USUARIOS (C_USUARIO, T_NOMBRE, T_APELLIDO1, T_APELLIDO2, F_ALTA) VALUES
  ('USUARIO', 'Usuario', 'de', 'prueba', now()),
  ('ralreria', 'Administrador', 'de', 'ralreria', now());
INSERT INTO TR_USUARIOS_X_PERFILES_USUARIO (USUA_C_USUARIO, PEUS_X_PEUS) VALUES ('USUARIO', 1), ('ralreria', 1), ('ralreria', 2);

-- Mensajes de los errores que lanza el código.
INSERT INTO TR_ERRORES (X_ERRO, T_MENSAJE) VALUES
  (-20000, 'El usuario no tiene los permisos necesarios para realizar esta acción.'),
  (-20001, 'No existe el expediente indicado.'),
  (-20003, 'No existe la definición de procedimiento indicada.'),
  (-20026, 'El documento no es editable.'),
  (-20027, 'No existe el documento de expediente indicado.'),
  (-20031, 'No existe el tipo de documento indicado.'),
  (-20032, 'No se ha podido actualizar el mensaje.'),
  (-20033, 'No se ha podido borrar el mensaje.'),
  (-20045, 'La variable no tiene tipo de acto ni función asociados.'),
  (-20091, 'No existe la fase indicada.'),
  (-20098, 'No existe la transición indicada.'),
  (-20100, 'No existe el interesado indicado.'),
  (-20101, 'El interesado está en uso y no se puede borrar.'),
  (-20125, 'La definición de procedimiento está bloqueada por otro usuario.'),
  (-20126, 'Alguno de los parámetros no es correcto o no se ha indicado.'),
  (-20127, 'Esta funcionalidad no está disponible.'),
  (-20129, 'Error genérico de servicio.'),
  (-20130, 'La acción no existe o no tiene permisos para ejecutarla.'),
  (-20132, 'El expediente está archivado.'),
  (-20142, 'El expediente no está archivado.'),
  (-20200, 'Error al descargar el expediente en XML.'),
  (-20201, 'Error al descargar la definición de procedimiento en XML.'),
  (-20202, 'Error al importar las plantillas del XML.'),
  (-20203, 'Error al importar los perfiles de usuario del XML.'),
  (-20204, 'Error al importar las variables del XML.'),
  (-20205, 'Error al importar los tipos de párrafo del XML.'),
  (-20206, 'Error al importar los tipos de acto del XML.'),
  (-20207, 'Error al importar los parámetros del XML.'),
  (-20208, 'Error al importar los bloques del XML.'),
  (-20209, 'Error al importar los tipos de documento del XML.'),
  (-20210, 'Error al importar las tareas del XML.'),
  (-20211, 'Error al importar las tareas de fase del XML.'),
  (-20212, 'Error al importar las condiciones, acciones o avisos del XML.'),
  (-20213, 'Error al importar las metafases del XML.'),
  (-20214, 'Error al importar las transiciones del XML.'),
  (-20215, 'Error al importar las condiciones, acciones o avisos de tramitación del XML.'),
  (-20216, 'Error al importar el control de plazos del XML.'),
  (-20217, 'Error al importar el diagrama del procedimiento del XML.'),
  (-20218, 'Error al importar la definición de procedimiento del XML.'),
  (-20219, 'Error al importar los tipos de indicación del XML.'),
  (-20220, 'Error al importar los tipos de publicación del XML.'),
  (-20221, 'Error al importar los tipos de normativa del XML.'),
  (-20222, 'Error al importar los ámbitos de ley del XML.'),
  (-20223, 'Error al importar los organismos del XML.'),
  (-20224, 'Error al importar las normativas del procedimiento del XML.'),
  (-20225, 'Error al importar la ficha del procedimiento del XML.'),
  (-20226, 'Error al importar las plantillas del procedimiento del XML.'),
  (-20227, 'Error al importar los tipos de organismo del XML.'),
  (-20231, 'Error al descargar el sistema en XML.'),
  (-20232, 'El documento permitido ya existe con la validez contraria.'),
  (-20233, 'El XML no contiene una definición de procedimiento.'),
  (-20300, 'Error al borrar el procedimiento.'),
  (-20302, 'Error al importar las normativas del XML.'),
  (-20401, 'No existe el componente en el sistema.'),
  (-20402, 'El objeto esperado es nulo.'),
  (-20403, 'Las listas de documentos y destinatarios están vacías.'),
  (-20404, 'La lista de documentos está vacía.'),
  (-20405, 'La lista de destinatarios está vacía.'),
  (-20406, 'Faltan argumentos en la petición.'),
  (-20407, 'El componente está duplicado en el sistema.'),
  (-20408, 'Error de servicio.'),
  (-20409, 'Error en el servicio remoto.'),
  (-20410, 'Datos incongruentes en la petición.'),
  (-20411, 'El documento no existe.'),
  (-20412, 'El documento ya ha sido notificado.'),
  (-20413, 'Error al registrar la notificación.'),
  (-20414, 'Error desconocido.'),
  (-20415, 'El documento ya tiene un anexo.'),
  (-20416, 'Error al dar de alta la petición de firma.'),
  (-20417, 'El documento está vacío, firmado o no puede firmarse digitalmente.'),
  (-20418, 'El documento no ha sido enviado al portafirmas.'),
  (-20419, 'La petición no existe o no está entregada en el portafirmas.'),
  (-20420, 'La firma del documento ha sido rechazada.'),
  (-20999, 'No existe el sistema indicado.'),
  (-30001, 'No existe el componente en el sistema.'),
  (-30002, 'El objeto esperado es nulo.'),
  (-30006, 'Faltan argumentos en la petición.'),
  (-30007, 'El componente está duplicado en el sistema.'),
  (-30008, 'Error de servicio.'),
  (-30010, 'Datos incongruentes en la petición.'),
  (-30014, 'Error desconocido.');
