package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the remittance back end (a server that can't be had here). It serves every call of
 * rest/ApiInterface on this machine's loopback and answers each from the request and its data file
 * (customers, beneficiaries, rates and charges, sessions); uploaded documents are stored on disk.
 *
 * Run: java -Dbackend.port=8080 -Dbackend.data=stubs/backend/data.json -Dbackend.uploads=target/uploads
 * backend.BackendStub (these are the defaults).
 */
public class BackendStub {

    private final JsonObject data;
    private final Path uploads;
    private HttpServer server;

    public BackendStub(Path dataFile, Path uploads) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8)) {
            this.data = new JsonParser().parse(in).getAsJsonObject();
        }
        this.uploads = uploads;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("backend.port", "8080"));
        Path dataFile = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"));
        Path uploads = Paths.get(System.getProperty("backend.uploads", "target/uploads"));
        int bound = new BackendStub(dataFile, uploads).start(port);
        System.out.println("Back end stand-in on http://127.0.0.1:" + bound + "/ storing uploads in " + uploads);
    }

    /** Starts serving on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String call = exchange.getRequestURI().getPath().substring("/api/".length());
        int httpStatus = 200;
        JsonObject reply;
        try {
            if (call.equals("UploadMedia")) {
                reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                httpStatus = Integer.parseInt(reply.get("statusCode").getAsString());
            } else {
                JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                switch (call) {
                    case "RegMobile":
                        reply = registerMobile(request.getAsJsonObject("data"));
                        break;
                    case "ForgetMPIN":
                        reply = forgetMpin(request.getAsJsonObject("data"));
                        break;
                    case "ForgetPassword":
                        reply = forgetPassword(request);
                        break;
                    case "GetBeneficiary":
                        reply = beneficiaries(request);
                        break;
                    case "WelcomeMessage":
                        reply = welcomeMessage(request);
                        break;
                    case "GetRateCharge":
                        reply = rateCharge(request);
                        break;
                    default:
                        httpStatus = 404;
                        reply = status("404", "Unknown call " + call);
                }
            }
        } catch (RuntimeException e) {
            httpStatus = 400;
            reply = status("400", "Bad request: " + e.getMessage());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JsonObject status(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject customerBy(String field, String value) {
        for (JsonElement customer : data.getAsJsonArray("customers")) {
            if (customer.getAsJsonObject().get(field).getAsString().equals(value)) {
                return customer.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer whose mobile number and ID both match and who is not blocked, else null. */
    private JsonObject verifiedCustomer(String mobileNo, String idNo) {
        JsonObject customer = customerBy("mobileNo", mobileNo);
        if (customer == null || !text(customer, "idNo").equals(idNo) || text(customer, "status").equals("BLOCKED")) {
            return null;
        }
        return customer;
    }

    /** The customer code of a known session that belongs to the customer named, else null. */
    private String sessionCustomer(JsonObject request, String custCode) {
        String sessionId = text(request, "sessionId");
        JsonElement owner = sessionId == null ? null : data.getAsJsonObject("sessions").get(sessionId);
        return owner != null && owner.getAsString().equals(custCode) ? custCode : null;
    }

    private JsonObject registerMobile(JsonObject item) {
        String mobileNo = text(item, "mobileNo");
        JsonObject customer = customerBy("mobileNo", mobileNo);
        if (customer == null) {
            JsonObject reply = status("404", "New mobile number");
            reply.addProperty("isKYCEnabled", text(data, "newCustomerKycEnabled"));
            return reply;
        }
        JsonObject reply;
        if (text(customer, "status").equals("BLOCKED")) {
            reply = status("401", "Your account is blocked. Please contact a branch.");
        } else if (!text(customer, "idNo").equals(text(item, "idNo"))) {
            reply = status("401", "The national ID does not match this mobile number.");
        } else if (text(customer, "status").equals("PENDING_OTP")) {
            reply = status("405", "Registration pending: an OTP has been sent to " + mobileNo);
        } else if (customer.get("passwordSet").getAsBoolean()) {
            reply = status("201", "Welcome back");
        } else {
            reply = status("200", "Please set your password");
        }
        reply.addProperty("isKYCEnabled", text(customer, "kycEnabled"));
        reply.addProperty("isKYCComplete", text(customer, "kycComplete"));
        reply.addProperty("customerCode", text(customer, "customerCode"));
        return reply;
    }

    private JsonObject forgetMpin(JsonObject item) {
        String mobileNo = text(item, "mobileNo");
        if (verifiedCustomer(mobileNo, text(item, "idNo")) == null) {
            return status("401", "The mobile number and national ID do not match any customer.");
        }
        return status("200", "An OTP to reset your MPIN has been sent to " + mobileNo);
    }

    private JsonObject forgetPassword(JsonObject request) {
        JsonObject item = request.getAsJsonObject("data");
        JsonObject customer = verifiedCustomer(text(item, "mobileNo"), text(item, "nationalId"));
        if (customer == null || sessionCustomer(request, text(customer, "customerCode")) == null
                || !text(customer, "customerCode").equals(text(item, "custCode"))) {
            return status("401", "The details given do not match your account.");
        }
        return status("200", "An OTP to reset your password has been sent to " + text(item, "mobileNo"));
    }

    private JsonObject beneficiaries(JsonObject request) {
        String custCode = sessionCustomer(request, text(request, "custCode"));
        if (custCode == null) {
            return status("404", "Session expired");
        }
        JsonArray list = new JsonArray();
        for (JsonElement beneficiary : data.getAsJsonArray("beneficiaries")) {
            if (text(beneficiary.getAsJsonObject(), "customerCode").equals(custCode)) {
                list.add(beneficiary);
            }
        }
        JsonObject reply = status("200", list.size() + " beneficiaries");
        reply.add("response", list);
        return reply;
    }

    private JsonObject welcomeMessage(JsonObject request) {
        if (sessionCustomer(request, text(request, "custCode")) == null) {
            return status("404", "Session expired");
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", text(data, "welcomeMessage"));
        JsonArray list = new JsonArray();
        list.add(message);
        JsonObject reply = status("200", "OK");
        reply.add("response", list);
        return reply;
    }

    /**
     * Prices an amount for a beneficiary. Flag L: the amount is what the sender pays in local
     * currency; the charge comes off it and the rest is converted. Flag F: the amount is what the
     * beneficiary receives; the sender pays its local value plus the charge.
     */
    private JsonObject rateCharge(JsonObject request) {
        JsonObject item = request.getAsJsonObject("data");
        String custCode = sessionCustomer(request, text(item, "custCode"));
        if (custCode == null) {
            return status("404", "Session expired");
        }
        JsonObject beneficiary = null;
        for (JsonElement candidate : data.getAsJsonArray("beneficiaries")) {
            JsonObject b = candidate.getAsJsonObject();
            if (text(b, "customerCode").equals(custCode) && text(b, "servNO").equals(text(item, "servNo"))) {
                beneficiary = b;
            }
        }
        if (beneficiary == null) {
            return status("201", "No beneficiary with service number " + text(item, "servNo"));
        }
        JsonObject rate = data.getAsJsonObject("rates").getAsJsonObject(text(beneficiary, "currencyCode"));
        if (rate == null) {
            return status("201", "No rate for " + text(beneficiary, "currencyCode"));
        }
        BigDecimal dRate = rate.get("rate").getAsBigDecimal();
        BigDecimal mRate = BigDecimal.ONE.divide(dRate, 6, RoundingMode.HALF_UP);
        BigDecimal charge = rate.get("charge").getAsBigDecimal();
        BigDecimal amount = new BigDecimal(text(item, "amount"));
        BigDecimal fcyAmount;
        BigDecimal localAmount;
        if ("F".equals(text(item, "flag"))) {
            fcyAmount = amount;
            localAmount = amount.multiply(mRate).add(charge);
        } else {
            localAmount = amount;
            fcyAmount = amount.subtract(charge).multiply(dRate);
        }
        JsonObject response = new JsonObject();
        response.addProperty("fcyAmount", fcyAmount.setScale(2, RoundingMode.HALF_UP));
        response.addProperty("dRate", dRate);
        response.addProperty("locVsSndAmt", localAmount.setScale(2, RoundingMode.HALF_UP));
        response.addProperty("mRate", mRate);
        JsonObject reply = status("200", "OK");
        reply.add("response", response);
        return reply;
    }

    /** Stores one uploaded document under uploads/<customer code>/<doc type>_<file name>. */
    private JsonObject upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String custCode = fields.get("CustomerCode");
        if (custCode == null || customerBy("customerCode", custCode) == null) {
            return status("404", "Unknown customer");
        }
        if (file == null || file.length == 0 || fields.get("DocType") == null) {
            return status("400", "No document in the upload");
        }
        try {
            Path folder = Files.createDirectories(uploads.resolve(custCode));
            Files.write(folder.resolve(fields.get("DocType") + "_" + Paths.get(fileName).getFileName()), file);
        } catch (IOException e) {
            return status("500", "Could not store the document: " + e.getMessage());
        }
        return status("200", fields.get("DocType") + " of ID " + fields.get("IDNO") + " stored");
    }
}
