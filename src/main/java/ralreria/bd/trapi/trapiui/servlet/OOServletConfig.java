package ralreria.bd.trapi.trapiui.servlet;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * ServletConfig that wraps another one and reads some extra init params
 *
 */
public class OOServletConfig implements ServletConfig
{

    static final String DEFAULT_SERVLET_PARAMETER = "default-servlet";
    static final String DEPTH_LIMIT_PARAMETER = "depth-limit";
    static final String DEFAULT_MIME_TYPE_PARAMETER = "default-mime-type";
    static final String METHOD_FACTORY_PARAMETER = "method-factory";
    static final String SCOPE_PARAMETER = "scope";

    private ServletConfig config;

    private boolean isDefaultServlet = true;
    private String defaultMimeType = "text/plain";
    private int depthLimit = 3;
    private String scope = "";
    private String methodFactory;


    /**
     * Reads the params from the servlet config, falling back to the context
     */
    public OOServletConfig(ServletConfig config)
    {
        this.config = config;

 		ServletContext context = getServletContext();

        // Figure out scope children to see
        String value = null;
        value = getInitParameter(SCOPE_PARAMETER);
        if (value == null)
			value = context.getInitParameter(SCOPE_PARAMETER);

        if (value != null)
			scope = value;

        // Figure out the children levels deep to show
        value = getInitParameter(DEPTH_LIMIT_PARAMETER);
        if (value == null)
			value = context.getInitParameter(DEPTH_LIMIT_PARAMETER);

        if (value != null)
			depthLimit = Integer.parseInt(value);

        // Get the default mime type
        value = getInitParameter(DEFAULT_MIME_TYPE_PARAMETER);
        if (value == null)
			value = context.getInitParameter(DEFAULT_MIME_TYPE_PARAMETER);

        if (value != null)
			defaultMimeType = value;

        // Get the parameter to see if we are the default servlet
        value = getInitParameter(DEFAULT_SERVLET_PARAMETER);
        if (value != null)
			isDefaultServlet = Boolean.valueOf(value).booleanValue();

        value = getInitParameter(METHOD_FACTORY_PARAMETER);
        if (value == null)
			value = context.getInitParameter(METHOD_FACTORY_PARAMETER);

        if (value != null)
			methodFactory = value;

    }

    /**
     * Simply call the underlying ServletConfig method
     */
    public String getInitParameter(String name)
    {
        return config.getInitParameter(name);
    }

    /**
     * Simply call the underlying ServletConfig method
     */
    public Enumeration getInitParameterNames()
    {
        return config.getInitParameterNames();
    }

    /**
     * Simply call the underlying ServletConfig method
     */
    public ServletContext getServletContext()
    {
        return config.getServletContext();
    }

    /**
     * Simply call the underlying ServletConfig method
     */
    public String getServletName()
    {
        return config.getServletName();
    }

    public String getDefaultMimeType()
    {
        return defaultMimeType;
    }

    public int getDepthLimit()
    {
        return depthLimit;
    }

    public String getMethodFactory()
    {
        return methodFactory;
    }

    public String getScope()
    {
        return scope;
    }

    public boolean isDefaultServlet()
    {
        return isDefaultServlet;
    }
}
