package com.lorvinex.ttkvod.play;

/**
 * Posted by FileHttpService once its local server runs; name is the file the player asked it to
 * serve.
 */
public class ServiceStartMessage {
    private final String name;

    public ServiceStartMessage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
