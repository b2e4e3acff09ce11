/*
 * Builds the handler factory for a listener config; building it may read or write files.
 */
package dev.lorvalio.votifier.web;

import java.io.IOException;

@FunctionalInterface
public interface VoteRequestHandlerFactoryProvider {

    VoteRequestHandlerFactory getFactory(VoteListenerConfig config) throws IOException;

}
