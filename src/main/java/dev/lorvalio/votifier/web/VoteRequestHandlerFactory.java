package dev.lorvalio.votifier.web;

import java.net.Socket;

/**
 * Each accepted socket gets its own handler, which runs on its own thread.
 */
public interface VoteRequestHandlerFactory {

    /**
     * The handler reads one vote from the socket, answers and closes it.
     */
    Runnable createHandler(Socket socket);

}
