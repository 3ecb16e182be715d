package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the store's REST API, which can't be had here: a small server on 127.0.0.1 that
 * answers every endpoint of the app's webservices interfaces in the shape the app parses
 * ({"status": "success", "data": ...}). The catalog comes from catalog.json beside this file;
 * customers, addresses, carts, orders and push tokens live in memory. Images are plain PNGs.
 */
public class StoreServer {

    /** Thrown by a handler to answer with an error status and body. */
    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final JsonObject catalog;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> addresses = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> carts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> cartAddresses = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    public final List<String> pushTokens = new ArrayList<>();
    /** A body that a test sets to answer a route, such as "GET mobile/banners", once with status 200. */
    public final Map<String, String> answerOnce = new ConcurrentHashMap<>();
    private int nextCartId = 500;

    private StoreServer() throws IOException {
        catalog = JsonParser.parseReader(new InputStreamReader(
                StoreServer.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement product : catalog.getAsJsonArray("products")) {
            products.put(product.getAsJsonObject().get("product_id").getAsInt(), product.getAsJsonObject());
        }
        for (JsonElement element : catalog.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            int id = createCustomer(customer.get("firstname").getAsString(), customer.get("lastname").getAsString(),
                    customer.get("email").getAsString(), customer.get("password").getAsString()).get("customer_id").getAsInt();
            for (JsonElement address : customer.getAsJsonArray("addresses")) {
                addresses.get(id).add(address.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StoreServer start() throws IOException {
        return new StoreServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The quantity of each product in a cart, by product id. */
    public synchronized Map<Integer, Integer> cart(int cartId) {
        return new LinkedHashMap<>(carts.getOrDefault(cartId, new LinkedHashMap<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String method = exchange.getRequestMethod();
        int status = 200;
        byte[] body;
        String type = "application/json";
        String once = answerOnce.remove(method + " " + String.join("/", parts));
        try {
            if (once != null) {
                body = once.getBytes(StandardCharsets.UTF_8);
            } else if (parts[0].equals("images")) {
                body = image(parts[parts.length - 1]);
                type = "image/png";
            } else {
                JsonObject request = method.equals("GET") || method.equals("DELETE") ? new JsonObject()
                        : JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                answer.add("data", route(method, parts, request));
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError error) {
            status = error.status;
            body = errorBody(error.code, error.getMessage());
        } catch (RuntimeException error) {
            status = 400;
            body = errorBody("400", "Bad request: " + error);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] errorBody(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonElement route(String method, String[] p, JsonObject body) {
        if (method.equals("GET") && p.length == 3 && p[0].equals("products") && p[1].equals("search")) {
            return search(decode(p[2]));
        }
        String route = method + " " + p[0] + (p.length > 1 ? "/" + (p[1].matches("\\d+") ? "#" : p[1]) : "")
                + (p.length > 2 ? "/" + (p[2].matches("\\d+") ? "#" : p[2]) : "") + (p.length > 3 ? "/#" : "");
        switch (route) {
            case "GET mobile/banners": return banners();
            case "GET catalogcategories/tree": return catalog.getAsJsonArray("categories");
            case "GET catalogcategories/#/products": return categoryProducts(Integer.parseInt(p[1]));
            case "GET products/latest": return latestProducts();
            case "GET products/#": return product(Integer.parseInt(p[1]));
            case "POST customers/authenticate": return authenticate(body);
            case "POST customers/register": return register(body);
            case "POST customers/fblogin": return facebookLogin(body);
            case "GET customers/#/addresses": return listAddresses(Integer.parseInt(p[1]));
            case "POST customers/#/addresses": return addAddress(Integer.parseInt(p[1]), body);
            case "GET addresses/states": return catalog.getAsJsonObject("states");
            case "GET cart/#":
            case "GET cart/#/items": return cartJson(cartId(p[1]));
            case "POST cart/#/items": return addToCart(cartId(p[1]), body);
            case "PUT cart/#/items": return updateCart(cartId(p[1]), body);
            case "DELETE cart/#/items/#": return deleteFromCart(cartId(p[1]), Integer.parseInt(p[3]));
            case "POST cart/#/address": return setCartAddress(cartId(p[1]), body);
            case "POST cart/#/checkout": return checkout(cartId(p[1]), body);
            case "POST push/register": return registerPush(body);
            default:
                throw new ApiError(404, "404", "No route for " + method + " " + String.join("/", p));
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // Catalog

    private JsonObject productJson(JsonObject product) {
        int id = product.get("product_id").getAsInt();
        JsonObject json = new JsonObject();
        for (String key : new String[]{"product_id", "name", "price", "special_price", "description", "short_description"}) {
            json.add(key, product.get(key));
        }
        String imageUrl = baseUrl() + "images/product/" + id + ".png";
        json.addProperty("image_url", imageUrl);
        JsonArray images = new JsonArray();
        images.add(imageUrl);
        json.add("images", images);
        return json;
    }

    private JsonArray productList(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject product : list) array.add(productJson(product));
        return array;
    }

    private JsonArray banners() {
        JsonArray array = new JsonArray();
        int index = 0;
        for (JsonElement element : catalog.getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            banner.addProperty("banner_url", baseUrl() + "images/banner/" + (++index) + ".png");
            array.add(banner);
        }
        return array;
    }

    private JsonArray categoryProducts(int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject product : products.values()) {
            for (JsonElement id : product.getAsJsonArray("category_ids")) {
                if (id.getAsInt() == categoryId) list.add(product);
            }
        }
        return productList(list);
    }

    /** The newest products first: the higher the id, the newer. */
    private JsonArray latestProducts() {
        List<JsonObject> list = new ArrayList<>(products.values());
        list.sort((a, b) -> b.get("product_id").getAsInt() - a.get("product_id").getAsInt());
        return productList(list.subList(0, Math.min(6, list.size())));
    }

    private JsonArray search(String query) {
        List<JsonObject> list = new ArrayList<>();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (JsonObject product : products.values()) {
            if (!needle.isEmpty() && product.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(product);
            }
        }
        return productList(list);
    }

    private JsonObject product(int id) {
        JsonObject product = products.get(id);
        if (product == null) throw new ApiError(404, "404", "Product " + id + " not found");
        return productJson(product);
    }

    // Customers

    private static String required(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
            throw new ApiError(400, "400", "Missing " + key);
        }
        return value.getAsString().trim();
    }

    private JsonObject findCustomer(String email) {
        for (JsonObject customer : customers.values()) {
            if (customer.get("email").getAsString().equalsIgnoreCase(email)) return customer;
        }
        return null;
    }

    private JsonObject userJson(JsonObject customer) {
        JsonObject user = customer.deepCopy();
        user.remove("password");
        return user;
    }

    private JsonObject createCustomer(String firstname, String lastname, String email, String password) {
        JsonObject customer = new JsonObject();
        int id = customers.size() + 1;
        customer.addProperty("customer_id", id);
        customer.addProperty("firstname", firstname);
        customer.addProperty("lastname", lastname);
        customer.addProperty("email", email);
        customer.addProperty("password", password);
        customer.addProperty("cart_id", newCart());
        customers.put(id, customer);
        addresses.put(id, new ArrayList<>());
        return customer;
    }

    private int newCart() {
        carts.put(++nextCartId, new LinkedHashMap<>());
        return nextCartId;
    }

    private JsonObject authenticate(JsonObject body) {
        JsonObject customer = findCustomer(required(body, "email"));
        if (customer == null || !customer.get("password").getAsString().equals(required(body, "password"))) {
            throw new ApiError(401, "401", "Invalid login or password.");
        }
        return userJson(customer);
    }

    private JsonObject register(JsonObject body) {
        String email = required(body, "email");
        if (findCustomer(email) != null) throw new ApiError(409, "409", "A customer with this email already exists.");
        return userJson(createCustomer(required(body, "firstname"), required(body, "lastname"), email, required(body, "password")));
    }

    private JsonObject facebookLogin(JsonObject body) {
        String email = required(body, "email");
        JsonObject customer = findCustomer(email);
        if (customer == null) {
            customer = createCustomer(required(body, "firstname"), required(body, "lastname"), email,
                    Long.toHexString(Double.doubleToLongBits(Math.random())));
        }
        return userJson(customer);
    }

    private List<JsonObject> customerAddresses(int customerId) {
        List<JsonObject> list = addresses.get(customerId);
        if (list == null) throw new ApiError(404, "404", "Customer " + customerId + " not found");
        return list;
    }

    private JsonArray listAddresses(int customerId) {
        JsonArray array = new JsonArray();
        for (JsonObject address : customerAddresses(customerId)) array.add(address);
        return array;
    }

    private JsonObject addAddress(int customerId, JsonObject body) {
        List<JsonObject> list = customerAddresses(customerId);
        String stateId = required(body, "state_id");
        JsonElement state = catalog.getAsJsonObject("states").get(stateId);
        if (state == null) throw new ApiError(400, "400", "Unknown state " + stateId);
        boolean isDefault = "1".equals(body.has("default") ? body.get("default").getAsString() : "0");
        JsonObject address = new JsonObject();
        String now = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        address.addProperty("address_id", list.size() + 1);
        address.addProperty("created_at", now);
        address.addProperty("updated_at", now);
        for (String key : new String[]{"firstname", "lastname", "street", "city", "telephone"}) {
            address.addProperty(key, required(body, key));
        }
        address.addProperty("country_id", "NG");
        address.addProperty("region_id", Integer.parseInt(stateId));
        address.addProperty("region", state.getAsString());
        address.addProperty("is_default_billing", isDefault);
        address.addProperty("is_default_shipping", isDefault);
        list.add(address);
        return address;
    }

    // Carts and orders

    private int cartId(String id) {
        int cartId = Integer.parseInt(id);
        if (!carts.containsKey(cartId)) throw new ApiError(404, "404", "Cart " + cartId + " not found");
        return cartId;
    }

    private JsonObject cartJson(int cartId) {
        JsonArray items = new JsonArray();
        int quantity = 0;
        for (Map.Entry<Integer, Integer> line : carts.get(cartId).entrySet()) {
            JsonObject item = productJson(products.get(line.getKey()));
            item.addProperty("qty", line.getValue());
            items.add(item);
            quantity += line.getValue();
        }
        JsonObject cart = new JsonObject();
        cart.addProperty("quote_id", cartId);
        cart.addProperty("items_count", items.size());
        cart.addProperty("items_qty", quantity);
        cart.add("items", items);
        return cart;
    }

    /** Puts qty of a product in the cart, refusing more than is in stock with code 1022. */
    private void setQuantity(int cartId, JsonObject body, boolean add) {
        int productId = Integer.parseInt(required(body, "product_id"));
        int qty = Integer.parseInt(required(body, "qty"));
        JsonObject product = products.get(productId);
        if (product == null) throw new ApiError(404, "404", "Product " + productId + " not found");
        Map<Integer, Integer> cart = carts.get(cartId);
        int wanted = add ? cart.getOrDefault(productId, 0) + qty : qty;
        if (qty < 1) throw new ApiError(400, "400", "The quantity must be at least 1");
        if (wanted > product.get("stock").getAsInt()) {
            throw new ApiError(400, "1022", "The requested quantity is not available");
        }
        cart.put(productId, wanted);
    }

    private JsonObject addToCart(int cartId, JsonObject body) {
        setQuantity(cartId, body, true);
        return cartJson(cartId);
    }

    private JsonObject updateCart(int cartId, JsonObject body) {
        if (!carts.get(cartId).containsKey(Integer.parseInt(required(body, "product_id")))) {
            throw new ApiError(404, "404", "The product is not in the cart");
        }
        setQuantity(cartId, body, false);
        return cartJson(cartId);
    }

    private JsonObject deleteFromCart(int cartId, int productId) {
        if (carts.get(cartId).remove(productId) == null) throw new ApiError(404, "404", "The product is not in the cart");
        return cartJson(cartId);
    }

    private JsonObject setCartAddress(int cartId, JsonObject body) {
        for (String key : new String[]{"shipping_address", "billing_address"}) {
            if (!body.has(key) || !body.get(key).isJsonObject()) throw new ApiError(400, "400", "Missing " + key);
            required(body.getAsJsonObject(key), "street");
        }
        cartAddresses.put(cartId, body);
        JsonObject data = new JsonObject();
        data.add("shipping_methods", catalog.getAsJsonArray("shipping_methods"));
        data.add("payment_methods", catalog.getAsJsonArray("payment_methods"));
        return data;
    }

    private static JsonObject findByCode(JsonArray methods, String code) {
        for (JsonElement method : methods) {
            if (method.getAsJsonObject().get("code").getAsString().equals(code)) return method.getAsJsonObject();
        }
        throw new ApiError(400, "400", "Unknown method " + code);
    }

    private JsonObject checkout(int cartId, JsonObject body) {
        Map<Integer, Integer> cart = carts.get(cartId);
        if (cart.isEmpty()) throw new ApiError(400, "400", "The cart is empty");
        if (!cartAddresses.containsKey(cartId)) throw new ApiError(400, "400", "The cart has no address");
        JsonObject shipping = findByCode(catalog.getAsJsonArray("shipping_methods"), required(body, "shipping_method"));
        findByCode(catalog.getAsJsonArray("payment_methods"), required(body, "payment_method"));
        double total = shipping.get("price").getAsDouble();
        for (Map.Entry<Integer, Integer> line : cart.entrySet()) {
            JsonObject product = products.get(line.getKey());
            double special = product.get("special_price").getAsDouble();
            total += (special > 0 ? special : product.get("price").getAsDouble()) * line.getValue();
        }
        JsonObject order = new JsonObject();
        order.addProperty("increment_id", String.valueOf(100000001 + orders.size()));
        order.add("items", cartJson(cartId).get("items"));
        order.addProperty("grand_total", total);
        order.addProperty("email", required(body, "email"));
        order.addProperty("payment_method", body.get("payment_method").getAsString());
        orders.add(order);
        JsonObject data = new JsonObject();
        data.add("order", order);
        for (JsonObject customer : customers.values()) {
            if (customer.get("cart_id").getAsInt() == cartId) {
                customer.addProperty("cart_id", newCart());
                data.addProperty("new_cart_id", customer.get("cart_id").getAsInt());
            }
        }
        carts.remove(cartId);
        return data;
    }

    private JsonObject registerPush(JsonObject body) {
        String token = required(body, "token");
        if (!pushTokens.contains(token)) pushTokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    // Images

    /** A plain PNG whose colour follows its name, so that different images look different. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
