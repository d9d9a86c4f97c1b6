/*
 * Command-line driver for EPrescriptionClient. It loads a properties file into a string map and
 * initialises the client with that map. It then runs the client call named by the second argument
 * and prints the result. Request arguments can be inline JSON or file paths, which json and read
 * resolve.
 */
package com.raltafen.clm.eprescription.v2.example;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.eprescription.v2.EPrescriptionClient;
import com.raltafen.clm.security.CPSAccessMode;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Example {@code <params.properties> <command> [args]}: calls one method of the client and prints the answer. */
public class Example {

    public static void main(String[] args) throws Exception {
        // The properties path and a command are both required. Apart from qrcode and profession,
        // the arguments each command reads are indexed without a length check.
        if (args.length < 2) {
            System.err.println("usage: Example <params.properties> register|inject|consult|search|qrcode|decode|encrypt|profession [args]");
            System.exit(1);
        }
        Properties props = new Properties();
        try (FileReader reader = new FileReader(args[0])) {
            props.load(reader);
        }
        Map<String, String> params = new HashMap<>();
        // stringPropertyNames yields only keys whose key and value are strings, and init receives
        // these as a plain map.
        props.stringPropertyNames().forEach(k -> params.put(k, props.getProperty(k)));
        EPrescriptionClient client = EPrescriptionClient.Factory.getInstance();
        client.init(params);
        Object result = switch (args[1]) {
            case "register" -> client.registerEprescription(json(args[2]));
            case "inject" -> client.registerEprescriptionWithInjection(json(args[2]), args[3]);
            case "consult" -> client.consultEprescription(json(args[2]));
            case "search" -> client.searchEprescription(json(args[2]));
            case "qrcode" -> {
                // Width and height are passed only when both are given, as in "qrcode req.json
                // out.png 300 300". With fewer arguments both stay null.
                Integer width = args.length > 5 ? Integer.valueOf(args[4]) : null;
                Integer height = args.length > 5 ? Integer.valueOf(args[5]) : null;
                Files.write(Path.of(args[3]), client.createQrCode(json(args[2]), width, height));
                yield "QR code written to " + args[3];
            }
            case "decode" -> client.decodeQrCodeToString(read(args[2]));
            case "encrypt" -> client.encryptBase64Content(read(args[2]), read(args[3]));
            case "profession" -> {
                String pin = args.length > 2 ? args[2] : null;
                // A supplied PIN switches the current context to PIN_CODE access before the call.
                // Without one, the mode is left as it is and null is passed.
                if (pin != null) {
                    CNAMContextHolder.currentContext().getSecurityContext().setCpsAccessMode(CPSAccessMode.PIN_CODE);
                }
                yield client.getCPSProfessionCode(CNAMContextHolder.currentContext(), pin);
            }
            default -> throw new IllegalArgumentException("unknown command " + args[1]);
        };
        System.out.println(result);
    }

    /** The JSON text itself, or the content of the file it names. */
    private static String json(String arg) throws Exception {
        // Inline JSON is returned untrimmed, while a file path is read and trimmed.
        return arg.trim().startsWith("{") ? arg : read(arg);
    }

    private static String read(String file) throws Exception {
        return Files.readString(Path.of(file)).trim();
    }
}
