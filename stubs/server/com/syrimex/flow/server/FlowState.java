// Part of the stand-in for the Flow REST server: in-memory state seeded from the data file, one method per endpoint.
package com.syrimex.flow.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Request JSON names are those of the app's request classes, reply names those of its response
 * classes. Every reply is computed from the state; the caller synchronizes.
 */
class FlowState {

    /** JSON key of the element id in BasePostRequest bodies (cancel, complete, pick, void...). */
    static final String ID_KEY = "elementId";
    /** JSON key of the scanned code in BarCodePostRequest. */
    static final String BARCODE_KEY = "barCode";
    /** JSON key of the asset number in AssetDetailPostRequest. */
    static final String ASSET_KEY = "assetID";

    /** Every permission string AuthenticationResponse carries; a module is on when it holds "x". */
    static final String[] PERMISSIONS = {"MobileModule", "MobileAsset", "MobileAssetPrint",
            "MobileEnableKeyboardScanner", "MobileMaterialDelivery", "MobileMaterialDeliveryException",
            "MobileMaterialPick", "MobileMaterialBeginWithoutScan", "MobileMaterialPickWithoutScan",
            "MobileMaterialDeliveryWithoutScan", "MobileMaterialExceptionBeginWithoutScan",
            "MobileMaterialExceptionPickWithoutScan", "MobileMaterialQuickPickWithScan",
            "MobileMessageRequestHistory", "MobileMessageRequest", "MobileMessageRoute", "MobileMessageRoutePrint",
            "MobilePartRoute", "MobilePartRoutePrint", "MobileRackContainers",
            "MobileRackContainersClearQuantityOfParts", "MobileRackContainersIndividualStatusUpdate",
            "MobileRackContainersMassStatusUpdate", "MobileRackContainersRemoveParts", "MobileRouteSelection",
            "InternalRequest", "InternalRequestChoosePickForMaterialRequest", "InternalRequestPrintPickDeliveryList",
            "InternalRequestQuickPick"};

    // ---- data file shapes ----
    static class Data {
        Settings settings;
        List<User> users = new ArrayList<>();
        List<AssetType> assetTypes = new ArrayList<>();
        List<Asset> assets = new ArrayList<>();
        List<Part> parts = new ArrayList<>();
        List<RouteType> routeTypes = new ArrayList<>();
        List<Route> routes = new ArrayList<>();
        List<PartRoute> partRoutes = new ArrayList<>();
        List<Req> requests = new ArrayList<>();
        List<Condition> exceptionConditions = new ArrayList<>();
        List<Workstation> workstations = new ArrayList<>();
    }

    static class Settings {
        int sessionMinutes = 480;
        int maxItemAllowedPerPage = 50;
        boolean materialPickValidationActive, materialDeliveryValidationActive, exceptionValidationActive;
        boolean materialAutoComplete;
        String scanProcessType = "exact";
        String charactersToRemoveForScanProcess = "";
        Map<String, String> prefixes = new HashMap<>();
    }

    static class User {
        String userName, password, name;
        Map<String, String> permissions = new HashMap<>();
        String workstationPermission = "";
        boolean touchScreen;
    }

    static class AssetType {
        String assetTypeId, name;
    }

    static class Asset {
        String assetId, assetID, tagID, description, assetTypeId, assetOwner, assetLoadStatus;
    }

    static class Part {
        long partId;
        String prefix = "", base = "", suffix = "", description, image;
        long imageUpdatedDate;

        String number() {
            StringBuilder b = new StringBuilder();
            for (String s : new String[]{prefix, base, suffix}) {
                if (s != null && !s.isEmpty()) {
                    b.append(b.length() > 0 ? "-" : "").append(s);
                }
            }
            return b.toString();
        }
    }

    static class RouteType {
        int routeTypeId;
        String name;
    }

    static class Route {
        int routeId, routeTypeId;
        String name;
        List<String> assigned = new ArrayList<>();
    }

    static class PartRoute {
        String partRouteId, tag, fromLocation, fromLocationId, toLocation, toLocationId, locationSequenceNumber;
        String instructions, assignedGroup, replenishmentStrategy;
        /** Optional values the pick and delivery scan sequences also ask for. */
        String lotNumber, lpnNumber, labelSerialNumber;
        int partRouteNumber, routeId, quantity;
        long partId;
        boolean bulk, hold, scanQuantity;
    }

    static class Req {
        int id, priority, quantity;
        String partRouteId, status, requestedBy, pickedBy, deliveryNumber, rackId;
        long ageMinutes, createdAt;
        int notifications;
        boolean scanned;
        Exc exception;
    }

    static class Exc {
        String conditionId, status, byUser, pickedBy;
        boolean isDelivery;
        int enteredQty;
    }

    static class Condition {
        String idException, name;
        boolean deliveryQuantity, notificationOnly;
    }

    static class Workstation {
        long workstationId;
        String workstationName, description, sortMethod;
        boolean image, partNumber, requestInformation, elapsedTime;
        int licensedButtons;
        List<String> partRouteIds = new ArrayList<>();
    }

    static class Session {
        final String userName;
        long lastUsed;

        Session(String userName) {
            this.userName = userName;
            this.lastUsed = System.currentTimeMillis();
        }
    }

    // ---- state ----
    private final Data data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonObject>> open = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonObject>> guarded = new HashMap<>();
    private int nextRequestId = 1;
    private int nextDeliveryNumber = 1;
    /** The user the token of the current guarded request belongs to. */
    private User me;

    private FlowState(Data data) {
        this.data = data;
        long now = System.currentTimeMillis();
        for (Req r : data.requests) {
            r.createdAt = now - r.ageMinutes * 60_000L;
            if (r.quantity == 0 && partRoute(r.partRouteId) != null) {
                r.quantity = partRoute(r.partRouteId).quantity;
            }
            nextRequestId = Math.max(nextRequestId, r.id + 1);
            if (r.deliveryNumber != null && r.deliveryNumber.matches("\\d+")) {
                nextDeliveryNumber = Math.max(nextDeliveryNumber, Integer.parseInt(r.deliveryNumber) + 1);
            }
        }
        for (Asset a : data.assets) {
            a.tagID = a.tagID == null ? "" : a.tagID;
        }
        for (PartRoute pr : data.partRoutes) {
            pr.tag = pr.tag == null ? "" : pr.tag;
        }
        open.put("validateUser", this::validateUser);
        open.put("routeSelection", this::routeSelection);
        open.put("updateRoute", this::updateRoute);
        open.put("validateWorkstationUser", this::validateWorkstationUser);
        open.put("workstationList", this::workstationList);
        open.put("workstationConfiguration", this::workstationConfiguration);
        open.put("partsByWorkstation", this::partsByWorkstation);
        open.put("imagesAttachedList", this::imagesAttachedList);
        open.put("manualRequestWithLicense", this::manualRequestWithLicense);
        guarded.put("assetTypeList", this::assetTypeList);
        guarded.put("assetList", this::assetList);
        guarded.put("assetDetails", this::assetDetails);
        guarded.put("partRouteList", this::partRouteList);
        guarded.put("partRoute", this::partRouteDetail);
        guarded.put("manualRequest", this::manualRequest);
        guarded.put("routeList", this::routeList);
        guarded.put("pickList", this::pickList);
        guarded.put("pickElements", this::pickElements);
        guarded.put("nextRequestMobile", this::nextRequestMobile);
        guarded.put("deliveryList", this::deliveryList);
        guarded.put("nextDeliveryMobile", this::nextDeliveryMobile);
        guarded.put("cancelElements", this::cancelElements);
        guarded.put("completeDelivery", this::completeDelivery);
        guarded.put("scanMagRack", this::scanMagRack);
        guarded.put("deliveryWithMagRack", this::deliveryWithMagRack);
        guarded.put("scanToPickList", this::scanToPickList);
        guarded.put("scanToPick", this::scanToPick);
        guarded.put("exceptionList", this::exceptionList);
        guarded.put("exceptionDelivery", this::exceptionDelivery);
        guarded.put("exceptions", this::exceptions);
        guarded.put("nextException", this::nextException);
        guarded.put("pickException", this::pickException);
        guarded.put("voidDelivery", this::voidDelivery);
        guarded.put("cancelException", this::cancelException);
        guarded.put("deliveryExceptionList", this::deliveryExceptionList);
        guarded.put("cancelDeliveryException", this::cancelDeliveryException);
    }

    static FlowState load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Data data = new Gson().fromJson(in, Data.class);
            if (data == null || data.settings == null) {
                throw new IOException("No settings in data file " + file);
            }
            return new FlowState(data);
        }
    }

    /** Null for an unknown endpoint. */
    JsonObject handle(String endpoint, JsonObject body) {
        Function<JsonObject, JsonObject> f = open.get(endpoint);
        if (f != null) {
            return f.apply(body);
        }
        f = guarded.get(endpoint);
        if (f == null) {
            return null;
        }
        Session session = sessions.get(str(body, "tokenSession"));
        long now = System.currentTimeMillis();
        if (session == null || now - session.lastUsed > data.settings.sessionMinutes * 60_000L) {
            sessions.remove(str(body, "tokenSession"));
            JsonObject r = fail("Session expired, please log in again");
            r.addProperty("error", "SESSION_EXPIRED");
            r.addProperty("codeError", 401);
            return r;
        }
        session.lastUsed = now;
        me = user(session.userName);
        String named = str(body, "userName");
        if (!named.isEmpty() && !named.equalsIgnoreCase(me.userName)) {
            return fail("User " + named + " does not match the session of " + me.userName);
        }
        return f.apply(body);
    }

    // ---- authentication ----
    private JsonObject validateUser(JsonObject b) {
        User u = user(str(b, "userName"));
        if (u == null || !u.password.equals(str(b, "password"))) {
            return fail("Invalid user name or password");
        }
        if (!has(u.permissions.get("MobileModule"))) {
            return fail("User " + u.userName + " has no access to the mobile module");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(u.userName));
        Settings s = data.settings;
        JsonObject r = ok();
        r.addProperty("userName", u.userName);
        r.addProperty("name", u.name);
        r.addProperty("tokenSession", token);
        r.addProperty("maxItemAllowedPerPage", s.maxItemAllowedPerPage);
        for (String p : PERMISSIONS) {
            r.addProperty(p, u.permissions.getOrDefault(p, ""));
        }
        r.addProperty("materialPickValidationActive", s.materialPickValidationActive);
        r.addProperty("materialDeliveryValidationActive", s.materialDeliveryValidationActive);
        r.addProperty("exceptionValidationActive", s.exceptionValidationActive);
        r.addProperty("materialAutoComplete", s.materialAutoComplete);
        r.addProperty("scanProcessType", s.scanProcessType);
        r.addProperty("charactersToRemoveForScanProcess", s.charactersToRemoveForScanProcess);
        JsonObject prefixes = new JsonObject();
        for (Map.Entry<String, String> e : s.prefixes.entrySet()) {
            prefixes.addProperty(e.getKey(), e.getValue());
        }
        r.add("prefixes", prefixes);
        return r;
    }

    // ---- assets ----
    private JsonObject assetTypeList(JsonObject b) {
        JsonArray list = new JsonArray();
        for (AssetType t : data.assetTypes) {
            list.add(assetType(t));
        }
        JsonObject r = listReply(list, list.size(), 0);
        r.addProperty("sizeAssetType", list.size());
        return r;
    }

    private JsonObject assetList(JsonObject b) {
        String keyword = str(b, "keyword").toLowerCase();
        String number = str(b, "assetId").toLowerCase();
        String tag = str(b, "tagId").toLowerCase();
        String type = str(b, "assetTypeId");
        boolean available = bool(b, "available");
        List<Asset> found = filter(data.assets, a ->
                (keyword.isEmpty() || (a.assetID + " " + a.description + " " + a.assetOwner + " " + typeName(a))
                        .toLowerCase().contains(keyword))
                        && a.assetID.toLowerCase().contains(number)
                        && a.tagID.toLowerCase().contains(tag)
                        && (type.isEmpty() || type.equals(a.assetTypeId))
                        && (!available || loadStatus(a).isEmpty()));
        JsonObject r = page(b, found, this::asset);
        r.addProperty("assetIdPrefix", prefix("assetIdPrefix"));
        return r;
    }

    private JsonObject assetDetails(JsonObject b) {
        Asset a = asset(str(b, ASSET_KEY));
        if (a == null) {
            return fail("Asset " + str(b, ASSET_KEY) + " does not exist");
        }
        JsonObject r = asset(a);
        r.addProperty("success", true);
        return r;
    }

    private JsonObject scanMagRack(JsonObject b) {
        Asset a = asset(stripPrefix(str(b, BARCODE_KEY), "assetIdPrefix"));
        if (a == null) {
            a = first(data.assets, x -> !x.tagID.isEmpty() && x.tagID.equalsIgnoreCase(str(b, BARCODE_KEY)));
        }
        if (a == null) {
            return fail("Code " + str(b, BARCODE_KEY) + " is not a known rack");
        }
        if (!"1".equals(a.assetTypeId)) {
            return fail("Asset " + a.assetID + " is not a mag rack");
        }
        if (!loadStatus(a).isEmpty()) {
            return fail("Mag rack " + a.assetID + " is not available: " + loadStatus(a));
        }
        JsonObject r = ok();
        r.addProperty("assetID", a.assetID);
        r.addProperty("assetId", a.assetId);
        return r;
    }

    private JsonObject deliveryWithMagRack(JsonObject b) {
        String rackId = str(b, "rackId");
        Asset a = first(data.assets, x -> x.assetId.equals(rackId));
        if (a == null) {
            return fail("Mag rack " + rackId + " does not exist");
        }
        List<Req> load = filter(data.requests, r -> "picked".equals(r.status) && me.userName.equals(r.pickedBy)
                && r.rackId == null && !openException(r));
        if (load.isEmpty()) {
            return fail("There are no picked requests to load on mag rack " + a.assetID);
        }
        for (Req r : load) {
            r.rackId = rackId;
        }
        return ok("Loaded " + load.size() + " requests on mag rack " + a.assetID);
    }

    // ---- part routes ----
    private JsonObject partRouteList(JsonObject b) {
        String prefix = str(b, "prefix").toLowerCase();
        String base = str(b, "base").toLowerCase();
        String suffix = str(b, "suffix").toLowerCase();
        String tag = str(b, "tagId").toLowerCase();
        String number = str(b, "partRouteNumber");
        String keyword = str(b, "keyword").toLowerCase();
        List<PartRoute> found = filter(data.partRoutes, pr -> {
            Part p = part(pr.partId);
            return p.prefix.toLowerCase().contains(prefix) && p.base.toLowerCase().contains(base)
                    && p.suffix.toLowerCase().contains(suffix) && pr.tag.toLowerCase().contains(tag)
                    && String.valueOf(pr.partRouteNumber).contains(number)
                    && (keyword.isEmpty() || (p.number() + " " + p.description + " " + pr.fromLocation + " "
                    + pr.toLocation + " " + pr.instructions).toLowerCase().contains(keyword));
        });
        JsonObject r = page(b, found, pr -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", pr.partRouteId);
            o.addProperty("partRouteNumber", pr.partRouteNumber);
            o.addProperty("tag", pr.tag);
            o.addProperty("location", pr.toLocation);
            o.addProperty("partNumber", part(pr.partId).number());
            o.addProperty("replenishmentStrategy", pr.replenishmentStrategy);
            return o;
        });
        r.addProperty("partRoutePrefix", prefix("partRoutePrefix"));
        return r;
    }

    private JsonObject partRouteDetail(JsonObject b) {
        String number = str(b, "partRouteNumber");
        PartRoute pr = first(data.partRoutes, x -> String.valueOf(x.partRouteNumber).equals(number));
        if (pr == null) {
            return fail("Part route " + number + " does not exist");
        }
        Part p = part(pr.partId);
        JsonObject r = ok();
        r.addProperty("partRouteId", pr.partRouteId);
        r.addProperty("partRouteNumber", pr.partRouteNumber);
        r.addProperty("tagID", pr.tag);
        r.addProperty("triggerLocation", pr.toLocation);
        r.addProperty("partNumber", p.number());
        r.addProperty("description", p.description);
        r.addProperty("instructions", pr.instructions);
        r.addProperty("assignedGroup", pr.assignedGroup);
        return r;
    }

    private JsonObject manualRequest(JsonObject b) {
        PartRoute pr = partRoute(str(b, "partRouteId"));
        if (pr == null) {
            return fail("Part route " + str(b, "partRouteId") + " does not exist");
        }
        if (pr.hold) {
            return fail("Part route " + pr.partRouteNumber + " is on hold");
        }
        Req r = newRequest(pr, me.userName);
        JsonObject reply = ok("Request " + r.id + " created for part route " + pr.partRouteNumber);
        reply.addProperty("statusRequest", r.priority);
        return reply;
    }

    // ---- routes ----
    private JsonObject routeList(JsonObject b) {
        JsonArray list = new JsonArray();
        for (RouteType t : data.routeTypes) {
            JsonObject o = new JsonObject();
            o.addProperty("routeTypeId", t.routeTypeId);
            o.addProperty("name", t.name);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("routeType", list);
        return r;
    }

    private JsonObject routeSelection(JsonObject b) {
        User u = user(str(b, "userName"));
        if (u == null) {
            return fail("User " + str(b, "userName") + " does not exist");
        }
        int type = integer(b, "routeTypeId", -1);
        if (type != -1 && first(data.routeTypes, t -> t.routeTypeId == type) == null) {
            return fail("Route type " + type + " does not exist");
        }
        JsonArray assigned = new JsonArray();
        JsonArray unassigned = new JsonArray();
        for (Route route : data.routes) {
            boolean mine = route.assigned.contains(u.userName);
            if (mine && (type == -1 || route.routeTypeId == type)) {
                assigned.add(route(route));
            } else if (!mine && route.routeTypeId == type) {
                unassigned.add(route(route));
            }
        }
        JsonObject r = ok();
        r.add("assignedRoutes", assigned);
        r.add("unassignedRoutes", unassigned);
        return r;
    }

    private JsonObject updateRoute(JsonObject b) {
        User u = user(str(b, "userName"));
        if (u == null) {
            return fail("User " + str(b, "userName") + " does not exist");
        }
        int type = integer(b, "routeTypeId", -1);
        Set<Integer> wanted = new LinkedHashSet<>();
        for (String key : new String[]{"assignedRouteIds", "unassignedRouteIds"}) {
            if (b.has(key) && b.get(key).isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray(key)) {
                    Route route = first(data.routes, x -> String.valueOf(x.routeId).equals(e.getAsString()));
                    if (route == null || (type != -1 && route.routeTypeId != type)) {
                        return fail("Route " + e.getAsString() + " does not exist for this route type");
                    }
                    wanted.add(route.routeId);
                }
            }
        }
        for (Route route : data.routes) {
            if (type == -1 || route.routeTypeId == type) {
                route.assigned.remove(u.userName);
                if (wanted.contains(route.routeId)) {
                    route.assigned.add(u.userName);
                }
            }
        }
        // The app shows the saved type's routes from this reply; a message would read as a refusal.
        return routeSelection(b);
    }

    // ---- pick ----
    private JsonObject pickList(JsonObject b) {
        List<Req> found = filter(data.requests, r -> !openException(r)
                && (("requested".equals(r.status) && onMyRoute(r))
                || ("picked".equals(r.status) && me.userName.equals(r.pickedBy))));
        JsonObject reply = page(b, found, r -> delivery(r, false));
        reply.addProperty("isUserAllowedToScanMagRack", has(me.permissions.get("MobileRackContainers")));
        return reply;
    }

    private JsonObject pickElements(JsonObject b) {
        Req r = request(b);
        if (r == null) {
            return unknownRequest(b);
        }
        if (!"requested".equals(r.status) || openException(r)) {
            return fail("Request " + r.id + " cannot be picked, it is " + state(r));
        }
        pick(r, false);
        return ok("Request " + r.id + " picked");
    }

    private JsonObject nextRequestMobile(JsonObject b) {
        Req r = request(integer(b, "id", -1));
        if (r == null || !"requested".equals(r.status) || openException(r)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " is " + state(r));
        }
        return delivery(r, false);
    }

    // ---- delivery ----
    private JsonObject deliveryList(JsonObject b) {
        List<Req> found = filter(data.requests, r -> "picked".equals(r.status) && me.userName.equals(r.pickedBy)
                && !openException(r));
        return page(b, found, r -> delivery(r, true));
    }

    private JsonObject nextDeliveryMobile(JsonObject b) {
        Req r = request(integer(b, "id", -1));
        if (r == null || !"picked".equals(r.status) || !me.userName.equals(r.pickedBy)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " is " + state(r));
        }
        return delivery(r, true);
    }

    private JsonObject cancelElements(JsonObject b) {
        Req r = request(b);
        if (r == null) {
            return unknownRequest(b);
        }
        boolean mine = "picked".equals(r.status) && me.userName.equals(r.pickedBy);
        if (!("requested".equals(r.status) || mine) || openException(r)) {
            return fail("Request " + r.id + " cannot be cancelled, it is " + state(r));
        }
        r.status = "cancelled";
        return ok("Request " + r.id + " cancelled");
    }

    private JsonObject completeDelivery(JsonObject b) {
        Req r = request(b);
        if (r == null) {
            return unknownRequest(b);
        }
        if (r.exception != null && "picked".equals(r.exception.status) && me.userName.equals(r.exception.pickedBy)) {
            r.exception.status = "delivered";
        } else if (!"picked".equals(r.status) || !me.userName.equals(r.pickedBy) || openException(r)) {
            return fail("Request " + r.id + " cannot be delivered, it is " + state(r));
        }
        r.status = "delivered";
        return ok("Request " + r.id + " delivered");
    }

    // ---- scan to pick ----
    private JsonObject scanToPickList(JsonObject b) {
        List<String> names = new ArrayList<>();
        for (Route route : data.routes) {
            if (route.assigned.contains(me.userName)) {
                names.add(route.name);
            }
        }
        JsonArray list = new JsonArray();
        for (Req r : data.requests) {
            if ("picked".equals(r.status) && me.userName.equals(r.pickedBy) && r.scanned && !openException(r)) {
                list.add(delivery(r, true));
            }
        }
        JsonObject reply = listReply(list, list.size(), 0);
        reply.addProperty("route", String.join(", ", names));
        return reply;
    }

    private JsonObject scanToPick(JsonObject b) {
        String code = str(b, BARCODE_KEY);
        String number = stripPrefix(code, "partRoutePrefix");
        PartRoute pr = first(data.partRoutes, x -> String.valueOf(x.partRouteNumber).equals(number)
                || (!x.tag.isEmpty() && (x.tag.equalsIgnoreCase(code))));
        if (pr == null) {
            return fail("Code " + code + " is not a known part route");
        }
        Route route = route(pr.routeId);
        if (route == null || !route.assigned.contains(me.userName)) {
            return fail("Part route " + pr.partRouteNumber + " is not on your routes");
        }
        if (pr.hold) {
            return fail("Part route " + pr.partRouteNumber + " is on hold");
        }
        Req r = first(data.requests, x -> x.partRouteId.equals(pr.partRouteId) && "requested".equals(x.status)
                && !openException(x));
        if (r == null) {
            r = newRequest(pr, me.userName);
        }
        pick(r, true);
        JsonObject reply = delivery(r, true);
        reply.addProperty("success", true);
        reply.addProperty("message", "Request " + r.id + " picked");
        return reply;
    }

    // ---- exceptions ----
    private JsonObject exceptionList(JsonObject b) {
        int deliveryId = integer(b, "deliveryId", 0);
        Req r = request(deliveryId);
        if (deliveryId > 0 && r == null) {
            return fail("Request " + deliveryId + " does not exist");
        }
        List<Condition> all = data.exceptionConditions;
        return page(b, all, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("idException", c.idException);
            o.addProperty("name", c.name);
            o.addProperty("deliveryQuantity", c.deliveryQuantity);
            o.addProperty("notificationOnly", c.notificationOnly);
            o.addProperty("quantity", c.deliveryQuantity && r != null ? Math.max(0, r.quantity - 1) : 0);
            return o;
        });
    }

    private JsonObject exceptionDelivery(JsonObject b) {
        Req r = request(integer(b, "deliveryId", -1));
        if (r == null) {
            return fail("Request " + str(b, "deliveryId") + " does not exist");
        }
        Condition c = first(data.exceptionConditions, x -> x.idException.equals(str(b, "exceptionConditionId")));
        if (c == null) {
            return fail("Exception condition " + str(b, "exceptionConditionId") + " does not exist");
        }
        int qty = integer(b, "enteredDeliveredQty", 0);
        boolean active = ("requested".equals(r.status) || "picked".equals(r.status))
                && (r.exception == null || !"open".equals(r.exception.status));
        if (!active || qty < 0 || qty >= Math.max(1, r.quantity)) {
            return fail(active ? "Delivered quantity " + qty + " is not below " + r.quantity
                    : "Request " + r.id + " is " + state(r));
        }
        if (c.notificationOnly) {
            r.notifications++;
            return ok("Notification sent for request " + r.id);
        }
        Exc e = new Exc();
        e.conditionId = c.idException;
        e.status = "open";
        e.byUser = me.userName;
        e.isDelivery = bool(b, "isDelivery");
        e.enteredQty = c.deliveryQuantity ? qty : 0;
        r.exception = e;
        return ok("Exception " + c.name + " filed for request " + r.id);
    }

    private JsonObject exceptions(JsonObject b) {
        List<Req> found = filter(data.requests, r -> openException(r)
                && (onMyRoute(r) || me.userName.equals(r.exception.byUser)));
        return page(b, found, this::deliveryException);
    }

    private JsonObject nextException(JsonObject b) {
        Req r = request(integer(b, "id", -1));
        if (r == null || !openException(r)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " has no open exception");
        }
        return deliveryException(r);
    }

    private JsonObject pickException(JsonObject b) {
        Req r = request(b);
        if (r == null || !openException(r)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " has no open exception");
        }
        r.exception.status = "picked";
        r.exception.pickedBy = me.userName;
        return ok("Exception of request " + r.id + " picked");
    }

    private JsonObject voidDelivery(JsonObject b) {
        Req r = request(b);
        if (r == null || !openException(r)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " has no open exception");
        }
        r.exception.status = "voided";
        r.status = "voided";
        return ok("Request " + r.id + " voided");
    }

    private JsonObject cancelException(JsonObject b) {
        Req r = request(b);
        if (r == null || !openException(r)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " has no open exception");
        }
        r.exception.status = "cancelled";
        return ok("Exception of request " + r.id + " cancelled");
    }

    private JsonObject deliveryExceptionList(JsonObject b) {
        List<Req> found = filter(data.requests, r -> r.exception != null && "picked".equals(r.exception.status)
                && me.userName.equals(r.exception.pickedBy));
        return page(b, found, r -> delivery(r, true));
    }

    private JsonObject cancelDeliveryException(JsonObject b) {
        Req r = request(b);
        if (r == null || r.exception == null || !"picked".equals(r.exception.status)) {
            return r == null ? unknownRequest(b) : fail("Request " + r.id + " has no picked exception");
        }
        r.exception.status = "cancelled";
        return ok("Exception delivery of request " + r.id + " cancelled");
    }

    // ---- parts management (workstations); these bodies carry no token ----
    private JsonObject validateWorkstationUser(JsonObject b) {
        User u = user(str(b, "userName"));
        if (u == null || !u.password.equals(str(b, "password"))) {
            return fail("Username and/or password is incorrect");
        }
        if (u.workstationPermission == null || u.workstationPermission.isEmpty()) {
            return fail("User " + u.userName + " has no access to workstations");
        }
        int buttons = 0;
        boolean exceeded = false;
        for (Workstation w : data.workstations) {
            buttons += w.licensedButtons;
            exceeded |= w.partRouteIds.size() > w.licensedButtons;
        }
        JsonObject r = ok();
        r.addProperty("name", u.name);
        r.addProperty("userName", u.userName);
        r.addProperty("TouchScreen", u.touchScreen);
        r.addProperty("MobileWorkstationModule", u.workstationPermission);
        r.addProperty("TouchNumberOfButtons", buttons);
        r.addProperty("numberExceeded", exceeded);
        return r;
    }

    private JsonObject workstationList(JsonObject b) {
        User u = user(str(b, "userName"));
        JsonArray list = new JsonArray();
        if (u != null && !u.workstationPermission.isEmpty()) {
            for (Workstation w : data.workstations) {
                JsonObject o = new JsonObject();
                o.addProperty("workstationId", w.workstationId);
                o.addProperty("workstationName", w.workstationName);
                o.addProperty("image", w.image);
                o.addProperty("partNumber", w.partNumber);
                o.addProperty("requestInformation", w.requestInformation);
                o.addProperty("elapsedTime", w.elapsedTime);
                list.add(o);
            }
        }
        JsonObject r = u == null ? fail("User " + str(b, "userName") + " does not exist") : ok();
        r.add("data", list);
        return r;
    }

    private JsonObject workstationConfiguration(JsonObject b) {
        long id = longOf(b, "workstationId", 0);
        Workstation w = id == 0 && !data.workstations.isEmpty() ? data.workstations.get(0) : workstation(id);
        if (w == null) {
            JsonObject r = fail("Workstation " + str(b, "workstationId") + " does not exist");
            r.addProperty("workstationId", "0");
            return r;
        }
        JsonObject r = ok();
        r.addProperty("workstationId", String.valueOf(w.workstationId));
        r.addProperty("name", w.workstationName);
        r.addProperty("description", w.description);
        r.addProperty("sortMethod", w.sortMethod);
        r.addProperty("elapsedTime", w.elapsedTime);
        r.addProperty("requestInformation", w.requestInformation);
        r.addProperty("partNumber", w.partNumber);
        r.addProperty("image", w.image);
        return r;
    }

    private JsonObject partsByWorkstation(JsonObject b) {
        Workstation w = workstation(longOf(b, "workstationId", 0));
        if (w == null) {
            JsonObject r = fail("Workstation " + str(b, "workstationId") + " does not exist");
            r.add("data", new JsonArray());
            r.addProperty("numberExceeded", false);
            return r;
        }
        int low = Math.max(0, integer(b, "low", 0));
        long high = Math.min(longOf(b, "high", Integer.MAX_VALUE), w.partRouteIds.size());
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = low; i < high; i++) {
            PartRoute pr = partRoute(w.partRouteIds.get(i));
            Part p = part(pr.partId);
            long oldest = now;
            for (Req r : data.requests) {
                if (r.partRouteId.equals(pr.partRouteId) && waiting(r)) {
                    oldest = Math.min(oldest, r.createdAt);
                }
            }
            long minutes = (now - oldest) / 60_000L;
            JsonObject o = new JsonObject();
            o.addProperty("partRouteId", Long.parseLong(pr.partRouteId));
            o.addProperty("locationName", pr.toLocation);
            o.addProperty("partRouteNumber", pr.partRouteNumber);
            o.addProperty("partId", p.partId);
            o.addProperty("locationId", (long) Math.abs(pr.toLocationId.hashCode()));
            o.addProperty("partNumber", p.number());
            o.addProperty("partSmartDescription", p.description);
            o.addProperty("numRequests", count(pr, "requested"));
            o.addProperty("numPickRequests", count(pr, "picked"));
            o.addProperty("requestTimeElapsed", minutes / 60 + ":" + minutes % 60);
            o.addProperty("imageUpdatedDate", p.imageUpdatedDate);
            o.addProperty("lock", pr.hold);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("data", list);
        r.addProperty("workstationId", String.valueOf(w.workstationId));
        r.addProperty("numberExceeded", w.partRouteIds.size() > w.licensedButtons);
        return r;
    }

    private JsonObject imagesAttachedList(JsonObject b) {
        long id = longOf(b, "partId", -1);
        Part p = first(data.parts, x -> x.partId == id);
        if (p == null) {
            return fail("Part " + str(b, "partId") + " does not exist");
        }
        JsonObject r = new JsonObject();
        r.addProperty("image", p.image == null ? "" : p.image);
        r.addProperty("updatedDate", p.imageUpdatedDate);
        r.addProperty("partId", p.partId);
        return r;
    }

    private JsonObject manualRequestWithLicense(JsonObject b) {
        User u = user(str(b, "userName"));
        if (u == null || !(u.workstationPermission.contains("r") || u.workstationPermission.contains("x"))) {
            return fail("User " + str(b, "userName") + " may not request parts");
        }
        PartRoute pr = partRoute(str(b, "partRouteId"));
        if (pr == null) {
            return fail("Part route " + str(b, "partRouteId") + " does not exist");
        }
        Workstation licensed = null;
        Workstation any = null;
        for (Workstation w : data.workstations) {
            int at = w.partRouteIds.indexOf(pr.partRouteId);
            if (at >= 0) {
                any = w;
                if (at < w.licensedButtons) {
                    licensed = w;
                }
            }
        }
        if (licensed == null) {
            return fail(any == null ? "Part route " + pr.partRouteNumber + " is not on any workstation"
                    : "Workstation " + any.workstationName + " is licensed for " + any.licensedButtons
                    + " buttons; part route " + pr.partRouteNumber + " is beyond the licence");
        }
        if (pr.hold) {
            return fail("Part route " + pr.partRouteNumber + " is on hold");
        }
        Req r = newRequest(pr, u.userName);
        JsonObject reply = ok("Request " + r.id + " created");
        reply.addProperty("messageKey", "REQUEST_CREATED");
        reply.addProperty("numberOfPick", count(pr, "requested"));
        reply.addProperty("numberOfDelivery", count(pr, "picked"));
        return reply;
    }

    // ---- JSON of model objects ----
    private JsonObject asset(Asset a) {
        JsonObject o = new JsonObject();
        o.addProperty("assetID", a.assetID);
        o.addProperty("assetId", a.assetId);
        o.addProperty("tagID", a.tagID);
        o.addProperty("description", a.description);
        o.addProperty("assetType", typeName(a));
        o.addProperty("assetOwner", a.assetOwner);
        o.addProperty("assetLoadStatus", loadStatus(a));
        return o;
    }

    private static JsonObject assetType(AssetType t) {
        JsonObject o = new JsonObject();
        o.addProperty("assetTypeId", t.assetTypeId);
        o.addProperty("name", t.name);
        return o;
    }

    private JsonObject route(Route route) {
        int[] byPriority = new int[6];
        int exceptions = 0;
        for (Req r : data.requests) {
            PartRoute pr = partRoute(r.partRouteId);
            if (pr != null && pr.routeId == route.routeId) {
                if (openException(r)) {
                    exceptions++;
                } else if ("requested".equals(r.status)) {
                    byPriority[Math.max(1, Math.min(5, r.priority))]++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("routeId", route.routeId);
        o.addProperty("name", route.name);
        o.addProperty("overDue", byPriority[5]);
        o.addProperty("critical", byPriority[4]);
        o.addProperty("neededSoon", byPriority[3]);
        o.addProperty("needed", byPriority[2]);
        o.addProperty("requested", byPriority[1]);
        o.addProperty("total", byPriority[1] + byPriority[2] + byPriority[3] + byPriority[4] + byPriority[5] + exceptions);
        return o;
    }

    /** A Delivery; the scan sequence asks for the source location when picking, the target when delivering. */
    private JsonObject delivery(Req r, boolean delivering) {
        PartRoute pr = partRoute(r.partRouteId);
        Part p = part(pr.partId);
        Settings s = data.settings;
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("deliveryNumber", r.deliveryNumber == null ? "0" : r.deliveryNumber);
        o.addProperty("partNumber", p.number());
        o.addProperty("partDescription", p.description);
        o.addProperty("smartPartNumber", p.number().replace("-", ""));
        o.addProperty("fromLocation", pr.fromLocation);
        o.addProperty("fromLocationId", pr.fromLocationId);
        o.addProperty("toLocation", pr.toLocation);
        o.addProperty("toLocationId", pr.toLocationId);
        o.addProperty("locationSequenceNumber", pr.locationSequenceNumber);
        o.addProperty("statusRequest", r.priority);
        o.addProperty("quantity", r.quantity);
        o.addProperty("bulkFlag", pr.bulk);
        o.addProperty("generalInstruction", pr.instructions);
        o.addProperty("isChecked", "requested".equals(r.status));
        o.addProperty("scanProcessType", s.scanProcessType);
        o.addProperty("charactersToRemoveForScanProcess", s.charactersToRemoveForScanProcess);
        o.addProperty("materialPickValidationActive", s.materialPickValidationActive);
        o.addProperty("materialDeliveryValidationActive", s.materialDeliveryValidationActive);
        o.addProperty("materialAutoComplete", s.materialAutoComplete);
        for (String key : new String[]{"MobileMaterialBeginWithoutScan", "MobileMaterialPickWithoutScan",
                "MobileMaterialDeliveryWithoutScan"}) {
            o.addProperty(key, me == null ? "" : me.permissions.getOrDefault(key, ""));
        }
        JsonObject seq = new JsonObject();
        seq.addProperty("isSmart", "smart".equalsIgnoreCase(s.scanProcessType));
        seq.addProperty("character_remove", s.charactersToRemoveForScanProcess);
        seq.addProperty("partPrefix", prefix("partPrefix"));
        seq.addProperty("part", prefix("partPrefix") + p.number());
        seq.addProperty("locationPrefix", prefix("locationPrefix"));
        seq.addProperty("location", prefix("locationPrefix") + (delivering ? pr.toLocationId : pr.fromLocationId));
        scanValue(seq, "quantity", "qtyPrefix", pr.scanQuantity ? String.valueOf(r.quantity) : null);
        scanValue(seq, "lotNumber", "lotNumberPrefix", pr.lotNumber);
        scanValue(seq, "lpnNumber", "lpnNumberPrefix", pr.lpnNumber);
        scanValue(seq, "labelSerialNumber", "labelSerialNumberPrefix", pr.labelSerialNumber);
        o.add("scanSequence", seq);
        return o;
    }

    /** A scan sequence field and its prefix (named {@code <field>Prefix}), only when the value is given. */
    private void scanValue(JsonObject seq, String field, String prefixKey, String value) {
        if (value != null) {
            seq.addProperty(field + "Prefix", prefix(prefixKey));
            seq.addProperty(field, prefix(prefixKey) + value);
        }
    }

    private JsonObject deliveryException(Req r) {
        JsonObject o = delivery(r, false);
        o.addProperty("exceptionByUserId", r.exception.byUser);
        o.addProperty("priority", r.priority);
        o.addProperty("stdQty", r.quantity);
        o.addProperty("qtyToDeliver", r.quantity - r.exception.enteredQty);
        o.addProperty("exceptionValidationActive", data.settings.exceptionValidationActive);
        for (String key : new String[]{"MobileMaterialExceptionPickWithoutScan", "MobileMaterialExceptionBeginWithoutScan"}) {
            o.addProperty(key, me.permissions.getOrDefault(key, ""));
        }
        return o;
    }

    // ---- state helpers ----
    private Req newRequest(PartRoute pr, String by) {
        Req r = new Req();
        r.id = nextRequestId++;
        r.partRouteId = pr.partRouteId;
        r.status = "requested";
        r.priority = 1;
        r.quantity = pr.quantity;
        r.requestedBy = by;
        r.createdAt = System.currentTimeMillis();
        data.requests.add(r);
        return r;
    }

    private void pick(Req r, boolean scanned) {
        r.status = "picked";
        r.pickedBy = me.userName;
        r.deliveryNumber = String.valueOf(nextDeliveryNumber++);
        r.scanned = scanned;
    }

    private static boolean openException(Req r) {
        return r.exception != null && "open".equals(r.exception.status);
    }

    private static boolean waiting(Req r) {
        return "requested".equals(r.status) || "picked".equals(r.status);
    }

    private long count(PartRoute pr, String status) {
        long n = 0;
        for (Req r : data.requests) {
            if (r.partRouteId.equals(pr.partRouteId) && status.equals(r.status) && !openException(r)) {
                n++;
            }
        }
        return n;
    }

    private boolean onMyRoute(Req r) {
        PartRoute pr = partRoute(r.partRouteId);
        Route route = pr == null ? null : route(pr.routeId);
        return route != null && route.assigned.contains(me.userName);
    }

    private static String state(Req r) {
        return r.exception != null && "open".equals(r.exception.status) ? "in exception" : r.status;
    }

    private String loadStatus(Asset a) {
        if (a.assetLoadStatus != null && !a.assetLoadStatus.isEmpty()) {
            return a.assetLoadStatus;
        }
        for (Req r : data.requests) {
            if (a.assetId.equals(r.rackId) && "picked".equals(r.status)) {
                return "Loaded";
            }
        }
        return "";
    }

    private String typeName(Asset a) {
        AssetType t = first(data.assetTypes, x -> x.assetTypeId.equals(a.assetTypeId));
        return t == null ? "" : t.name;
    }

    private String prefix(String key) {
        return data.settings.prefixes.getOrDefault(key, "");
    }

    private String stripPrefix(String code, String key) {
        String p = prefix(key);
        return !p.isEmpty() && code.startsWith(p) ? code.substring(p.length()) : code;
    }

    private User user(String name) {
        return first(data.users, u -> u.userName.equalsIgnoreCase(name));
    }

    private Asset asset(String number) {
        return first(data.assets, a -> a.assetID.equalsIgnoreCase(number));
    }

    private Part part(long id) {
        return first(data.parts, p -> p.partId == id);
    }

    private PartRoute partRoute(String id) {
        return first(data.partRoutes, p -> p.partRouteId.equals(id));
    }

    private Route route(int id) {
        return first(data.routes, r -> r.routeId == id);
    }

    private Workstation workstation(long id) {
        return first(data.workstations, w -> w.workstationId == id);
    }

    private Req request(int id) {
        return first(data.requests, r -> r.id == id);
    }

    /** The request named by a BasePostRequest body. */
    private Req request(JsonObject b) {
        return request(integer(b, ID_KEY, -1));
    }

    private static JsonObject unknownRequest(JsonObject b) {
        String id = b.has(ID_KEY) ? str(b, ID_KEY) : str(b, "id");
        return fail("Request " + (id.isEmpty() ? "(none)" : id) + " does not exist");
    }

    // ---- JSON helpers ----
    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    static JsonObject ok(String message) {
        JsonObject r = ok();
        r.addProperty("message", message);
        return r;
    }

    static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject listReply(JsonArray list, int total, int from) {
        JsonObject r = ok();
        r.addProperty("total", total);
        r.addProperty("from", from);
        r.add("data", list);
        return r;
    }

    /** allList answers every match; otherwise matches low (inclusive) to high (exclusive). total counts all matches. */
    private static <T> JsonObject page(JsonObject b, List<T> found, Function<T, JsonObject> json) {
        int low = 0;
        int high = found.size();
        if (!bool(b, "allList")) {
            low = Math.max(0, Math.min(integer(b, "low", 0), found.size()));
            high = Math.max(low, Math.min(integer(b, "high", found.size()), found.size()));
        }
        JsonArray list = new JsonArray();
        for (T t : found.subList(low, high)) {
            list.add(json.apply(t));
        }
        return listReply(list, found.size(), low);
    }

    private static <T> List<T> filter(List<T> all, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static <T> T first(List<T> all, Predicate<T> p) {
        for (T t : all) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    private static boolean has(String permission) {
        return permission != null && permission.contains("x");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static int integer(JsonObject o, String key, int def) {
        return (int) longOf(o, key, def);
    }

    private static long longOf(JsonObject o, String key, long def) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }
}
