/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.common.service;

/**
 * Gives the bean registered for an interface that the given class implements; the server hands it in.
 */
public interface BeanForInterfaceImplementationFactory {
    Object getBean(Class itfClass);
}
