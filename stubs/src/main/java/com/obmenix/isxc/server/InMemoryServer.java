/* Stand-in for the server and the client's model plug-ins: an in-memory server loaded from a data file (format at the top of data/alarms.txt) that serves alarms, devices, groups, sensors, permissions and thresholds. */
package com.obmenix.isxc.server;

import com.obmenix.isxc.alarm.model.IAlarmAcknowledgmentListener;
import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentState;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentStatus;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.alert.AlertClip;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.DevicePredicate;
import com.obmenix.varlib.model.devices.Location;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.usergroup.IUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.FrameworkUtil;

/**
 * Work is done under this object's lock; listeners are called afterwards on the calling thread (the watcher
 * thread for changes read from the data file). Alarm listeners hear of active alarms (and of an alarm's resolve).
 */
public class InMemoryServer implements IAlarmService, IDeviceService, IDeviceGroupService, ISensorService,
		IPermissionsService, ISensorAlarmService {
	private static final String VERIFIER = "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier";
	private static InMemoryServer instance;

	private final Path file;
	private final List<IAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
	private final List<IAlarmAcknowledgmentListener> ackListeners = new CopyOnWriteArrayList<>();
	private final List<IDeviceModelListener> deviceListeners = new CopyOnWriteArrayList<>();
	private String lastText;
	private int nextAckId = 1;
	// The model: each load replaces these whole.
	private Map<String, Device> devices = Map.of();
	private Map<String, String> deviceTexts = Map.of();
	private List<Bot> bots;
	private Map<String, DeviceGroup> groups;
	private Map<String, Sensor> sensors;
	private Map<String, User> users;
	private Set<Long> thresholds;
	private int commentLimit;
	private Map<String, Entry> alarms = Map.of();

	/** An alarm with its acknowledgments and the frame files of its clips; text is its records' text. */
	private static class Entry {
		final String text;
		final Alert alert;
		final List<AlarmAcknowledgment<?>> acks = new ArrayList<>();
		final Map<AlertClip, List<String>> frames = new HashMap<>();

		Entry(String text, Alert alert) {
			this.text = text;
			this.alert = alert;
		}
	}

	private record Threshold(long id) implements IConfigurableAlarm {
	}

	/**
	 * The server, loaded on first use from the file named by the system property "alarm.data" (watched for
	 * changes), or else from the bundle's data/alarms.txt.
	 */
	public static synchronized InMemoryServer getInstance() {
		if (instance == null) {
			String name = System.getProperty("alarm.data");
			instance = new InMemoryServer(name == null ? null : Path.of(name).toAbsolutePath());
		}
		return instance;
	}

	private InMemoryServer(Path file) {
		this.file = file;
		lastText = new String(read(file == null ? "alarms.txt" : file.getFileName().toString()), StandardCharsets.UTF_8);
		load(lastText);
		if (file != null) {
			Thread watcher = new Thread(this::watch, "alarm data watcher");
			watcher.setDaemon(true);
			watcher.start();
		}
	}

	private void watch() {
		while (true) {
			try {
				Thread.sleep(1000);
				String text = Files.readString(file);
				if (!text.equals(lastText)) {
					lastText = text;
					load(text);
				}
			} catch (Exception e) {
				Logger.getInstance().logInfo("Cannot load " + file + ": " + e);
			}
		}
	}

	/** A file beside the data file, or in the bundle's data folder. */
	private byte[] read(String path) {
		try {
			if (file != null) {
				return Files.readAllBytes(file.resolveSibling(path));
			}
			try (InputStream in = FrameworkUtil.getBundle(InMemoryServer.class).getEntry("data/" + path).openStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Replaces the model with the text's, keeping the instances of unchanged records, and tells what changed. */
	private void load(String text) {
		List<Record> records = Record.parse(text);
		long now = System.currentTimeMillis();
		List<Runnable> events = new ArrayList<>();
		synchronized (this) {
			Map<String, Device> newDevices = new LinkedHashMap<>();
			Map<String, String> newTexts = new HashMap<>();
			List<Bot> newBots = new ArrayList<>();
			Map<String, DeviceGroup> newGroups = new LinkedHashMap<>();
			Map<String, Sensor> newSensors = new LinkedHashMap<>();
			Map<String, User> newUsers = new HashMap<>();
			Set<Long> newThresholds = new HashSet<>();
			Map<String, List<Record>> related = new HashMap<>();
			Record settings = null;
			for (Record r : records) {
				switch (r.kind) {
					case "settings" -> settings = r;
					case "user" -> {
						Map<String, List<String>> permissions = new HashMap<>();
						for (Permission p : Permission.values()) {
							permissions.put(p.name(), r.list(p.name()));
						}
						newUsers.put(r.get("name"), new User(Integer.parseInt(r.get("id")), r.get("name"), r.flag("admin"), permissions));
					}
					case "threshold" -> newThresholds.add(Long.valueOf(r.get("id")));
					case "bot", "device" -> {
						Device d = devices.get(r.get("id"));
						if (d == null || !r.text.equals(deviceTexts.get(d.getId()))) {
							Location location = new Location(r.get("location"));
							d = r.kind.equals("bot") ? new Bot(r.get("id"), r.get("label"), "bot", r.get("host"), location)
									: new Device(r.get("id"), r.get("label"), r.get("type"), r.get("host"), location, r.get("bot"));
							d.setMaintenanceMode(r.flag("maintenance"));
						}
						newDevices.put(d.getId(), d);
						newTexts.put(d.getId(), r.text);
						if (d instanceof Bot) {
							newBots.add((Bot) d);
						}
					}
					case "sensor" -> newSensors.put(r.get("id"), new Sensor(r.get("id"), r.get("label"), r.get("device")));
					case "group" -> newGroups.put(r.get("id"), new DeviceGroup(r.get("id"), r.get("label"), r.get("parent"),
							new DevicePredicate(r.list("devices"))));
					case "comment", "state", "clip" -> related.computeIfAbsent(r.get("alarm"), k -> new ArrayList<>()).add(r);
					case "alarm" -> {
					}
					default -> throw new IllegalArgumentException("Unknown record: " + r.text);
				}
			}
			Map<String, Entry> newAlarms = new LinkedHashMap<>();
			for (Record r : records) {
				if (r.kind.equals("alarm")) {
					List<Record> rel = related.getOrDefault(r.get("guid"), List.of());
					String t = r.text + rel.stream().map(x -> "\n" + x.text).collect(Collectors.joining());
					Entry e = alarms.get(r.get("guid"));
					newAlarms.put(r.get("guid"), e != null && e.text.equals(t) ? e : newEntry(r, t, rel, now, newDevices, newSensors, newUsers));
				}
			}
			int limit = Integer.parseInt(settings.get("commentLimit"));
			User login = newUsers.get(settings.get("login"));

			Map<String, Device> added = new LinkedHashMap<>();
			Map<String, Device> removed = new LinkedHashMap<>();
			Map<String, Device> changed = new LinkedHashMap<>();
			newDevices.forEach((id, d) -> {
				Device old = devices.get(id);
				if (old == null) {
					added.put(id, d);
				} else if (old != d) {
					changed.put(id, d);
				}
			});
			devices.forEach((id, d) -> {
				if (!newDevices.containsKey(id)) {
					removed.put(id, d);
				}
			});
			newAlarms.forEach((guid, e) -> {
				Entry old = alarms.get(guid);
				boolean was = old != null && !old.alert.isResolved();
				boolean is = !e.alert.isResolved();
				if (old != e && is) {
					events.add(was ? updated(e.alert) : () -> alarmListeners.forEach(l -> l.alarmAdded(e.alert)));
				} else if (old != e && was) {
					events.add(updated(e.alert));
					events.add(removed(e.alert));
				}
			});
			alarms.forEach((guid, e) -> {
				if (!newAlarms.containsKey(guid) && !e.alert.isResolved()) {
					events.add(removed(e.alert));
				}
			});
			// Device events after the alarm events: the model already holds the new alarms, so a listener that
			// recounts on a device event would count them twice before their alarmAdded.
			if (!added.isEmpty()) {
				events.add(() -> deviceListeners.forEach(l -> l.devicesAdded(added)));
			}
			if (!removed.isEmpty()) {
				events.add(() -> deviceListeners.forEach(l -> l.devicesRemoved(removed)));
			}

			devices = newDevices;
			deviceTexts = newTexts;
			bots = newBots;
			groups = newGroups;
			sensors = newSensors;
			users = newUsers;
			thresholds = newThresholds;
			commentLimit = limit;
			alarms = newAlarms;
			ServerConnectionData.getInstance().setUser(login);
			updateSeverities(changed, events);
		}
		events.forEach(Runnable::run);
	}

	private Entry newEntry(Record r, String text, List<Record> rel, long now, Map<String, Device> devs,
			Map<String, Sensor> sens, Map<String, User> us) {
		String guid = r.get("guid");
		Device device = devs.get(r.get("device"));
		Sensor sensor = r.get("sensor") == null ? null : sens.get(r.get("sensor"));
		Alert alert = new Alert(guid, device.getId(), device.getParentId() == null ? device.getId() : device.getParentId(),
				Severity.valueOf(r.get("severity")), r.get("description"), r.get("type"), r.get("name"), r.get("threshold"),
				r.get("sensor"), sensor == null ? null : sensor.getLabel(), r.get("url"), r.get("userDescription"),
				r.time("start", now), r.flag("manual"));
		alert.setResolveTimeInMillis(r.time("resolved", now));
		alert.setManualResolveUser(r.get("by"));
		alert.setManualResolveNote(r.get("note"));
		Entry e = new Entry(text, alert);
		List<AlertClip> clips = new ArrayList<>();
		for (Record a : rel) {
			long time = a.time("time", now);
			User u = us.get(a.get("user"));
			if (a.kind.equals("clip")) {
				AlertClip clip = new AlertClip(device.getId(), guid, a.get("camera"), time, a.list("frames").size());
				clips.add(clip);
				e.frames.put(clip, a.list("frames"));
			} else if (a.kind.equals("comment")) {
				e.acks.add(new AlarmAcknowledgmentComment(nextAckId++, guid, time, u.getUserId(), u.getUsername(), a.get("text")));
				alert.setCommentCount(alert.getCommentCount() + 1);
			} else {
				AlarmAcknowledgmentStatus status = new AlarmAcknowledgmentStatus(a.flag("hidden"), a.flag("suppressed"), false);
				e.acks.add(new AlarmAcknowledgmentState(nextAckId++, guid, time, u.getUserId(), u.getUsername(), status,
						alert.getAcknowledgmentStatus()));
				alert.setAcknowledgmentStatus(status);
			}
		}
		alert.setClips(clips);
		return e;
	}

	/** Gives each device the highest severity of its shown active alarms, each group that of its devices. */
	private void updateSeverities(Map<String, Device> changed, List<Runnable> events) {
		Map<String, Severity> highest = new HashMap<>();
		active().filter(a -> !a.getAcknowledgmentStatus().isHidden())
				.forEach(a -> highest.merge(a.getDeviceId(), a.getSeverity(), InMemoryServer::higher));
		for (Device d : devices.values()) {
			Severity s = highest.getOrDefault(d.getId(), Severity.NONE);
			if (s != d.getSeverity()) {
				d.setSeverity(s);
				changed.put(d.getId(), d);
			}
		}
		for (DeviceGroup g : groups.values()) {
			g.setSeverity(getDeviceListFromGroup(List.of(g)).stream().map(Device::getSeverity).reduce(Severity.NONE, InMemoryServer::higher));
		}
		if (!changed.isEmpty()) {
			events.add(() -> deviceListeners.forEach(l -> l.devicesChanged(changed)));
		}
	}

	private static Severity higher(Severity a, Severity b) {
		return a.getValue() >= b.getValue() ? a : b;
	}

	private Stream<Alert> active() {
		return alarms.values().stream().map(e -> e.alert).filter(a -> !a.isResolved());
	}

	private Runnable updated(Alert alert) {
		return () -> alarmListeners.forEach(l -> l.alarmUpdated(alert));
	}

	private Runnable removed(Alert alert) {
		return () -> alarmListeners.forEach(l -> l.alarmRemoved(alert));
	}

	// IAlarmService

	@Override
	public void addAlarmListener(IAlarmListener listener) {
		alarmListeners.add(listener);
	}

	@Override
	public void removeAlarmListener(IAlarmListener listener) {
		alarmListeners.remove(listener);
	}

	@Override
	public void addAcknowledgmentEventListener(IAlarmAcknowledgmentListener listener) {
		ackListeners.add(listener);
	}

	@Override
	public void removeAcknowledgmentEventListener(IAlarmAcknowledgmentListener listener) {
		ackListeners.remove(listener);
	}

	@Override
	public synchronized Collection<Alert> getAllAlerts() {
		return active().collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	public synchronized Map<String, Alert> getAlertsForDevices(List<String> deviceIds) {
		Map<String, Alert> result = new LinkedHashMap<>();
		active().filter(a -> deviceIds.contains(a.getDeviceId())).forEach(a -> result.put(a.getGuid(), a));
		return result;
	}

	@Override
	public synchronized Map<String, Map<String, Alert>> getDeviceAlertsMap() {
		Map<String, Map<String, Alert>> result = new LinkedHashMap<>();
		active().forEach(a -> result.computeIfAbsent(a.getDeviceId(), k -> new LinkedHashMap<>()).put(a.getGuid(), a));
		return result;
	}

	@Override
	public synchronized Alert getAlert(String deviceId, String guid) {
		Entry e = alarms.get(guid);
		return e != null && !e.alert.isResolved() && e.alert.getDeviceId().equals(deviceId) ? e.alert : null;
	}

	/** The server's own instance of the alarm; the argument itself when the server does not know it. */
	@Override
	public synchronized Alert getAlarmWithDetails(Alert alert) {
		Entry e = alert == null ? null : alarms.get(alert.getGuid());
		return e == null ? alert : e.alert;
	}

	@Override
	public synchronized Collection<Alert> getAlarmsByDate(Set<String> deviceIds, long fromMillis, long toMillis) {
		return alarms.values().stream().map(e -> e.alert).filter(a -> deviceIds.contains(a.getDeviceId())
				&& a.getStartTimeInMillis() >= fromMillis && a.getStartTimeInMillis() < toMillis)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	public synchronized Collection<AlarmAcknowledgment<?>> getAcknowledgments(Alert alert) {
		Entry e = alarms.get(alert.getGuid());
		return e == null ? new ArrayList<>() : new ArrayList<>(e.acks);
	}

	@Override
	public boolean setAcknowledgmentStatus(Collection<Alert> alerts, AlarmAcknowledgmentStatus status, String comment) {
		boolean commenting = comment != null && !comment.isEmpty(), accepted = true;
		List<Runnable> events = new ArrayList<>();
		synchronized (this) {
			List<Entry> entries = alerts.stream().map(a -> alarms.get(a.getGuid())).filter(Objects::nonNull).toList();
			IUser user = ServerConnectionData.getInstance().getUser();
			long now = System.currentTimeMillis();
			for (Entry e : entries) {
				Alert a = e.alert;
				List<AlarmAcknowledgment<?>> created = new ArrayList<>();
				if (status != null) {
					AlarmAcknowledgmentState state = new AlarmAcknowledgmentState(nextAckId, a.getGuid(), now, user.getUserId(),
							user.getUsername(), status, a.getAcknowledgmentStatus());
					if (state.hasAlarmHiddenChanged() || state.hasAlarmNotificationChanged() || state.hasSCWSAcknowledgementChanged()) {
						nextAckId++;
						created.add(state);
						a.setAcknowledgmentStatus(status);
					}
				}
				if (commenting && a.getCommentCount() >= commentLimit) {
					accepted = false;
				} else if (commenting) {
					created.add(new AlarmAcknowledgmentComment(nextAckId++, a.getGuid(), now, user.getUserId(), user.getUsername(), comment));
					a.setCommentCount(a.getCommentCount() + 1);
				}
				e.acks.addAll(created);
				for (AlarmAcknowledgment<?> ack : created) {
					events.add(() -> ackListeners.forEach(l -> l.acknowledgmentCreated(ack)));
				}
				if (!created.isEmpty() && !a.isResolved()) {
					events.add(updated(a));
				}
			}
			updateSeverities(new LinkedHashMap<>(), events);
		}
		events.forEach(Runnable::run);
		return accepted;
	}

	@Override
	public void deleteComment(AlarmAcknowledgmentComment comment, String deviceId) {
		List<Runnable> events = new ArrayList<>();
		synchronized (this) {
			Entry e = alarms.get(comment.getAlertId());
			if (e != null && e.acks.removeIf(a -> a.getAcknowledgmentId().equals(comment.getAcknowledgmentId()))) {
				e.alert.setCommentCount(e.alert.getCommentCount() - 1);
				events.add(() -> ackListeners.forEach(l -> l.acknowledgmentDeleted(comment)));
				if (!e.alert.isResolved()) {
					events.add(updated(e.alert));
				}
			}
		}
		events.forEach(Runnable::run);
	}

	/** Resolves the server's instance of the alarm with the user and note set on the given one. */
	@Override
	public void resolveAlarm(Alert alert, Host host) {
		List<Runnable> events = new ArrayList<>();
		synchronized (this) {
			Entry e = alarms.get(alert.getGuid());
			if (bots.stream().noneMatch(b -> b.getHost().getName().equals(host.getName()))) {
				Logger.getInstance().logInfo("No bot at " + host.getName() + " to resolve alarm " + alert.getGuid());
			} else if (e != null && !e.alert.isResolved()) {
				e.alert.setManualResolveUser(alert.getManualResolveUser());
				e.alert.setManualResolveNote(alert.getManualResolveNote());
				e.alert.setResolveTimeInMillis(System.currentTimeMillis());
				events.add(updated(e.alert));
				events.add(removed(e.alert));
				updateSeverities(new LinkedHashMap<>(), events);
			}
		}
		events.forEach(Runnable::run);
	}

	/** Sends each frame at the clip's time plus 500 ms per frame before, then clipComplete(). */
	@Override
	public void retrieveAlarmClip(String deviceId, String alertGuid, String cameraVarId, long time, IAlarmClipListener listener) {
		List<String> paths = List.of();
		synchronized (this) {
			Entry e = alarms.get(alertGuid);
			if (e != null) {
				for (Map.Entry<AlertClip, List<String>> clip : e.frames.entrySet()) {
					if (clip.getKey().getCameraVarId().equals(cameraVarId) && clip.getKey().getTime() == time) {
						paths = clip.getValue();
					}
				}
			}
		}
		for (int i = 0; i < paths.size(); i++) {
			listener.pictureReceived(time + i * 500L, read(paths.get(i)));
		}
		listener.clipComplete();
	}

	// IDeviceService

	@Override
	public synchronized Map<String, Device> getDeviceMap() {
		return devices;
	}

	@Override
	public synchronized Device getDevice(String id) {
		return devices.get(id);
	}

	@Override
	public synchronized List<Bot> getBots() {
		return bots;
	}

	@Override
	public synchronized List<Device> getChildren(Bot bot) {
		return devices.values().stream().filter(d -> bot.getId().equals(d.getParentId())).toList();
	}

	@Override
	public synchronized Bot getParentBot(Device device) {
		return device instanceof Bot ? (Bot) device : (Bot) devices.get(device.getParentId());
	}

	@Override
	public synchronized Device getServer() {
		return devices.values().stream().filter(d -> "server".equals(d.getType())).findFirst().orElse(null);
	}

	/** Every device for the root group. */
	@Override
	public synchronized Collection<Device> getDeviceListFromGroup(List<DeviceGroup> list) {
		Set<Device> result = new LinkedHashSet<>();
		for (DeviceGroup g : list) {
			if (isRoot(g)) {
				return new ArrayList<>(devices.values());
			}
			for (String id : g.getDevicePredicate().getDeviceIds()) {
				if (devices.containsKey(id)) {
					result.add(devices.get(id));
				}
			}
			result.addAll(getDeviceListFromGroup(getChildGroups(g)));
		}
		return result;
	}

	@Override
	public synchronized Device findCameraFromAlertClip(String deviceId, String cameraVarId) {
		return devices.get(cameraVarId);
	}

	@Override
	public void addDeviceModelListener(IDeviceModelListener listener) {
		deviceListeners.add(listener);
	}

	@Override
	public void removeDeviceModelListener(IDeviceModelListener listener) {
		deviceListeners.remove(listener);
	}

	// IDeviceGroupService

	@Override
	public synchronized DeviceGroup getRootGroup() {
		return groups.values().stream().filter(this::isRoot).findFirst().orElse(null);
	}

	@Override
	public synchronized List<DeviceGroup> getChildGroups(DeviceGroup group) {
		return groups.values().stream().filter(g -> group.getId().equals(g.getParentId())).toList();
	}

	@Override
	public boolean isRoot(DeviceGroup group) {
		return group.getParentId() == null;
	}

	/** The non-root groups whose devices include the device or its bot. */
	@Override
	public synchronized Collection<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Bot bot) {
		List<DeviceGroup> result = new ArrayList<>();
		for (DeviceGroup g : groups.values()) {
			for (String id : g.getDevicePredicate().getDeviceIds()) {
				if (!isRoot(g) && !result.contains(g) && (id.equals(device.getId()) || id.equals(bot.getId()))) {
					result.add(g);
				}
			}
		}
		return result;
	}

	// ISensorService

	@Override
	public synchronized String getDeviceId(String sensorId) {
		Sensor sensor = sensors.get(sensorId);
		return sensor == null ? null : sensor.getDeviceId();
	}

	@Override
	public synchronized List<Sensor> getSensors(String deviceId) {
		return sensors.values().stream().filter(s -> s.getDeviceId().equals(deviceId)).toList();
	}

	// IPermissionsService

	/** "selectedObject" is a Device or a Collection of them; "permParam" a Permission name. */
	@Override
	public synchronized boolean hasPermission(String verifierId, Map<String, Object> parameters) {
		IUser current = ServerConnectionData.getInstance().getUser();
		if (!VERIFIER.equals(verifierId)) {
			return false;
		}
		if (current.isAdmin()) {
			return true;
		}
		User user = users.get(current.getUsername());
		Object selected = parameters.get("selectedObject");
		Collection<?> selection = selected instanceof Collection ? (Collection<?>) selected : Collections.singletonList(selected);
		String permission = (String) parameters.get("permParam");
		return selection.stream().allMatch(o -> o instanceof Device && user.hasPermission(permission, ((Device) o).getId()));
	}

	// ISensorAlarmService

	@Override
	public synchronized IConfigurableAlarm getAlarmFromThresholdId(Long thresholdId) {
		return thresholds.contains(thresholdId) ? new Threshold(thresholdId) : null;
	}
}
