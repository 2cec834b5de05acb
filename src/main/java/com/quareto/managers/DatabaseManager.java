/*
 * Stores players, moderation records, reports, notes, staff counters and AutoMod and alt-detection
 * logs. initialize() must run first: it opens the connection and creates any missing tables from
 * SCHEMA. Before that, and after close(), every helper fails with "Database is not open", which is
 * then logged. Public methods pass parameterized SQL to update, queryList, queryFirst or count.
 * Row mappers such as readPunishment turn rows back into model objects, and uuid, source and str
 * convert nullable values between column strings and Java types. IP bans reuse the punishment
 * mapper because ip_bans repeats the punishment columns.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.AltAccount;
import com.quareto.models.Punishment;
import com.quareto.models.Report;
import com.quareto.models.StaffNote;
import com.quareto.models.StaffStats;
import com.quareto.models.Suspension;
import com.quareto.models.Warning;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

/**
 * SQLite storage in database.db inside the plugin's data folder. All access goes through one
 * connection, and every public method is synchronized because callers run on the main thread, the
 * async chat thread and JDA's threads. Errors are logged and answered with null, an empty list, 0
 * or zero stats.
 * <p>
 * Record IDs from PunishmentIdGenerator are plain columns; each table has its own row_id key, and
 * lists are ordered newest first by time, then by row_id.
 */
public class DatabaseManager {

    /**
     * IF NOT EXISTS lets initialize run against an existing file without touching stored data. For
     * the same reason, editing a definition here does not change a table that already exists. The
     * UNIQUE constraints on players.uuid and staff_stats.staff_uuid are what upsertPlayer's ON
     * CONFLICT and saveStaffStats' INSERT OR REPLACE depend on.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS players ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL UNIQUE, name TEXT, ip TEXT, "
                    + "first_join INTEGER NOT NULL, last_join INTEGER NOT NULL, last_seen INTEGER NOT NULL, "
                    + "join_count INTEGER NOT NULL DEFAULT 1)",
            "CREATE TABLE IF NOT EXISTS punishments ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, player_uuid TEXT NOT NULL, "
                    + "player_name TEXT, staff_uuid TEXT, staff_name TEXT, type TEXT NOT NULL, reason TEXT, "
                    + "duration INTEGER NOT NULL, issued_at INTEGER NOT NULL, expires_at INTEGER NOT NULL, "
                    + "active INTEGER NOT NULL, source TEXT)",
            // Same columns as punishments plus the banned address.
            "CREATE TABLE IF NOT EXISTS ip_bans ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, ip TEXT NOT NULL, "
                    + "player_uuid TEXT NOT NULL, player_name TEXT, staff_uuid TEXT, staff_name TEXT, "
                    + "type TEXT NOT NULL, reason TEXT, duration INTEGER NOT NULL, issued_at INTEGER NOT NULL, "
                    + "expires_at INTEGER NOT NULL, active INTEGER NOT NULL, source TEXT)",
            "CREATE TABLE IF NOT EXISTS warnings ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, player_uuid TEXT NOT NULL, "
                    + "player_name TEXT, staff_uuid TEXT, staff_name TEXT, reason TEXT, "
                    + "issued_at INTEGER NOT NULL, source TEXT)",
            "CREATE TABLE IF NOT EXISTS reports ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, reporter_uuid TEXT, "
                    + "reporter_name TEXT, reported_uuid TEXT NOT NULL, reported_name TEXT, reason TEXT, "
                    + "created_at INTEGER NOT NULL, status TEXT NOT NULL, claimed_by_uuid TEXT, "
                    + "claimed_by_name TEXT)",
            // A note's id is its row key, so notes keep a stable id of their own.
            "CREATE TABLE IF NOT EXISTS notes ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, target_uuid TEXT NOT NULL, target_name TEXT, "
                    + "staff_uuid TEXT, staff_name TEXT, content TEXT, created_at INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS staff_stats ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, staff_uuid TEXT NOT NULL UNIQUE, "
                    + "bans INTEGER NOT NULL, mutes INTEGER NOT NULL, kicks INTEGER NOT NULL, "
                    + "warnings INTEGER NOT NULL, reports_handled INTEGER NOT NULL, sos_uses INTEGER NOT NULL, "
                    + "afk_time_ms INTEGER NOT NULL, history_checks INTEGER NOT NULL, "
                    + "alt_lookups INTEGER NOT NULL, suspensions INTEGER NOT NULL, "
                    + "unsuspensions INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS suspensions ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, player_uuid TEXT NOT NULL, "
                    + "player_name TEXT, staff_uuid TEXT, staff_name TEXT, reason TEXT, "
                    + "duration INTEGER NOT NULL, issued_at INTEGER NOT NULL, active INTEGER NOT NULL, "
                    + "source TEXT)",
            "CREATE TABLE IF NOT EXISTS automod_log ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, player_uuid TEXT NOT NULL, player_name TEXT, "
                    + "violation_type TEXT NOT NULL, message TEXT, action_taken TEXT NOT NULL, "
                    + "timestamp INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS alt_detections ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, player_uuid TEXT NOT NULL, player_name TEXT, "
                    + "ip TEXT, known_accounts TEXT, detected_at INTEGER NOT NULL)"
    };

    /**
     * Works like a Function that may throw SQLException, so row-reading lambdas can call ResultSet
     * getters directly.
     */
    @FunctionalInterface
    private interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    private final QuareTo plugin;
    /**
     * Null before initialize, after a failed initialize and after close; requireOpen tests this.
     */
    private Connection connection;

    public DatabaseManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false if the folder can't be created or if opening the connection or running the
     * schema fails.
     */
    public synchronized boolean initialize() {
        File folder = plugin.getDataFolder();
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().severe("Could not create data folder " + folder.getPath());
            return false;
        }
        try {
            connection = DriverManager.getConnection(
                    "jdbc:sqlite:" + new File(folder, "database.db").getPath());
            try (Statement st = connection.createStatement()) {
                // Tables are created in SCHEMA order. The first failing statement ends the loop
                // and goes to the catch block.
                for (String sql : SCHEMA) st.executeUpdate(sql);
            }
            return true;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not open the database", e);
            // Closes a connection that opened but failed during schema setup, and resets the field
            // to null so the manager counts as closed.
            close();
            return false;
        }
    }

    public synchronized void close() {
        // A second call, or a call before initialize, returns here without doing anything.
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the database", e);
        }
        // Cleared even when close threw, so later calls report the database as not open.
        connection = null;
    }

    /**
     * The highest number that ends a stored punishment, warning, report or suspension ID ("PC-M-1001"
     * gives 1001), or 0 when there is none. The number is what follows the ID's last '-'.
     */
    public synchronized int getHighestRecordNumber() {
        // The inner rtrim strips from the right every character that appears in the ID once its
        // dashes are removed, so it stops at the last '-'. For "PC-M-1001" it leaves "PC-M-", and
        // the outer replace removes that to give "1001". UNION ALL pools the four tables. With no
        // rows MAX is NULL, and count reads that as 0 because getInt returns 0 for SQL NULL.
        return count("SELECT MAX(CAST(replace(id, rtrim(id, replace(id, '-', '')), '') AS INTEGER)) FROM ("
                + "SELECT id FROM punishments UNION ALL SELECT id FROM warnings "
                + "UNION ALL SELECT id FROM reports UNION ALL SELECT id FROM suspensions)");
    }

    // ---- Players ----

    /**
     * A first join creates the row with a join count of 1. Later joins refresh name, IP and last
     * join and add one to the count; first_join is kept.
     */
    public synchronized void upsertPlayer(UUID uuid, String name, String ip) {
        long now = System.currentTimeMillis();
        // excluded.* refers to the values this insert proposed. first_join is left out of the SET
        // list, so it keeps the stored value. The bare join_count is the stored value, so a player
        // with 3 joins moves to 4.
        update("INSERT INTO players (uuid, name, ip, first_join, last_join, last_seen, join_count) "
                        + "VALUES (?, ?, ?, ?, ?, ?, 1) ON CONFLICT (uuid) DO UPDATE SET "
                        + "name = excluded.name, ip = excluded.ip, last_join = excluded.last_join, "
                        + "last_seen = excluded.last_seen, join_count = join_count + 1",
                uuid.toString(), name, ip, now, now, now);
    }

    public synchronized void updateLastSeen(UUID uuid) {
        // A UUID with no players row matches nothing, and no row is created.
        update("UPDATE players SET last_seen = ? WHERE uuid = ?", System.currentTimeMillis(), uuid.toString());
    }

    /**
     * Returns the IP stored at the player's last join, or null for a player never seen.
     */
    public synchronized String getPlayerIp(UUID uuid) {
        // Also null when the row exists but its ip column was stored as null.
        return queryFirst("SELECT ip FROM players WHERE uuid = ?", rs -> rs.getString("ip"), uuid.toString());
    }

    /**
     * Every other account whose last join came from this IP; the excluded UUID is left out.
     */
    public synchronized List<AltAccount> getPlayersByIp(String ip, UUID exclude) {
        // The uuid <> ? test drops the excluded account. The newest last join comes first, and
        // row_id breaks ties.
        return queryList("SELECT * FROM players WHERE ip = ? AND uuid <> ? ORDER BY last_join DESC, row_id DESC",
                rs -> new AltAccount(UUID.fromString(rs.getString("uuid")), rs.getString("name"),
                        rs.getString("ip"), rs.getLong("first_join"), rs.getLong("last_join"),
                        rs.getInt("join_count")),
                ip, exclude.toString());
    }

    // ---- Punishments ----

    public synchronized void savePunishment(Punishment p) {
        // str stores null UUIDs and sources as SQL NULL, and active is written as 1 or 0 to match
        // the != 0 test on read. Every call inserts a new row, so saving the same ID twice leaves
        // two rows.
        update("INSERT INTO punishments (id, player_uuid, player_name, staff_uuid, staff_name, type, reason, "
                        + "duration, issued_at, expires_at, active, source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p.getId(), str(p.getPlayerUUID()), p.getPlayerName(), str(p.getStaffUUID()), p.getStaffName(),
                p.getType().name(), p.getReason(), p.getDuration(), p.getIssuedAt(), p.getExpiresAt(),
                p.isActive() ? 1 : 0, str(p.getSource()));
    }

    /**
     * Newest punishment of this type still flagged active. It may already be past its expiry;
     * callers check that and deactivate it.
     */
    public synchronized Punishment getActivePunishment(UUID uuid, Punishment.Type type) {
        // When two rows share an issued_at, the row_id tie-break makes the later insert win.
        return queryFirst("SELECT * FROM punishments WHERE player_uuid = ? AND type = ? AND active = 1 "
                + "ORDER BY issued_at DESC, row_id DESC LIMIT 1", this::readPunishment, uuid.toString(), type.name());
    }

    public synchronized List<Punishment> getActivePunishments(UUID uuid) {
        return queryList("SELECT * FROM punishments WHERE player_uuid = ? AND active = 1 "
                + "ORDER BY issued_at DESC, row_id DESC", this::readPunishment, uuid.toString());
    }

    /**
     * Punishments no longer flagged active: lifted, expired, and kicks, which are saved inactive.
     */
    public synchronized List<Punishment> getExpiredPunishments(UUID uuid) {
        return queryList("SELECT * FROM punishments WHERE player_uuid = ? AND active = 0 "
                + "ORDER BY issued_at DESC, row_id DESC", this::readPunishment, uuid.toString());
    }

    /**
     * Clears the active flag on every row with this ID.
     */
    public synchronized void deactivatePunishment(String id) {
        update("UPDATE punishments SET active = 0 WHERE id = ?", id);
    }

    // ---- IP bans ----

    /**
     * Stores a copy of the ban against the address. Nothing is stored without a usable address;
     * "unknown" is the placeholder ConnectionListener records when a player had none.
     */
    public synchronized void saveIpBan(Punishment ban, String ip) {
        if (ip == null || ip.isBlank() || ip.equalsIgnoreCase("unknown")) return;
        update("INSERT INTO ip_bans (id, ip, player_uuid, player_name, staff_uuid, staff_name, type, reason, "
                        + "duration, issued_at, expires_at, active, source) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ban.getId(), ip, str(ban.getPlayerUUID()), ban.getPlayerName(), str(ban.getStaffUUID()),
                ban.getStaffName(), ban.getType().name(), ban.getReason(), ban.getDuration(), ban.getIssuedAt(),
                ban.getExpiresAt(), ban.isActive() ? 1 : 0, str(ban.getSource()));
    }

    /**
     * Newest active IP ban on the address, returned even when expired.
     */
    public synchronized Punishment getActiveIpBan(String ip) {
        // The row is read with readPunishment, so the returned Punishment does not carry the ip
        // column.
        return queryFirst("SELECT * FROM ip_bans WHERE ip = ? AND active = 1 "
                + "ORDER BY issued_at DESC, row_id DESC LIMIT 1", this::readPunishment, ip);
    }

    public synchronized void deactivateIpBanForPlayer(UUID uuid) {
        // Matches by player rather than by ban ID, so it clears every stored IP ban from this
        // player across all addresses.
        update("UPDATE ip_bans SET active = 0 WHERE player_uuid = ?", uuid.toString());
    }

    // ---- Warnings ----

    public synchronized void saveWarning(Warning w) {
        update("INSERT INTO warnings (id, player_uuid, player_name, staff_uuid, staff_name, reason, issued_at, "
                        + "source) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                w.getId(), str(w.getPlayerUUID()), w.getPlayerName(), str(w.getStaffUUID()), w.getStaffName(),
                w.getReason(), w.getIssuedAt(), str(w.getSource()));
    }

    public synchronized List<Warning> getWarnings(UUID uuid) {
        // Null player or staff UUIDs and sources stay null through the uuid and source helpers.
        return queryList("SELECT * FROM warnings WHERE player_uuid = ? ORDER BY issued_at DESC, row_id DESC",
                rs -> new Warning(rs.getString("id"), uuid(rs.getString("player_uuid")),
                        rs.getString("player_name"), uuid(rs.getString("staff_uuid")), rs.getString("staff_name"),
                        rs.getString("reason"), rs.getLong("issued_at"), source(rs.getString("source"))),
                uuid.toString());
    }

    public synchronized int getWarningCount(UUID uuid) {
        return count("SELECT COUNT(*) FROM warnings WHERE player_uuid = ?", uuid.toString());
    }

    // ---- Reports ----

    public synchronized void saveReport(Report r) {
        update("INSERT INTO reports (id, reporter_uuid, reporter_name, reported_uuid, reported_name, reason, "
                        + "created_at, status, claimed_by_uuid, claimed_by_name) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                r.getId(), str(r.getReporterUUID()), r.getReporterName(), str(r.getReportedUUID()),
                r.getReportedName(), r.getReason(), r.getCreatedAt(), r.getStatus().name(),
                str(r.getClaimedByUUID()), r.getClaimedByName());
    }

    /**
     * Sets status and claimer on the newest report with this ID, the one ReportManager finds first
     * in getAllReports. Null claimer values clear the claimer, as reopening does.
     */
    public synchronized void updateReport(String id, Report.Status status, String claimedByUuid,
                                          String claimedByName) {
        // The subquery picks a single row_id, so when several reports share an ID only the newest
        // one changes. If created_at is equal, the higher row_id is chosen.
        update("UPDATE reports SET status = ?, claimed_by_uuid = ?, claimed_by_name = ? "
                        + "WHERE row_id = (SELECT row_id FROM reports WHERE id = ? "
                        + "ORDER BY created_at DESC, row_id DESC LIMIT 1)",
                status.name(), claimedByUuid, claimedByName, id);
    }

    public synchronized List<Report> getAllReports() {
        return queryList("SELECT * FROM reports ORDER BY created_at DESC, row_id DESC", this::readReport);
    }

    public synchronized List<Report> getReportsByStatus(Report.Status status) {
        return queryList("SELECT * FROM reports WHERE status = ? ORDER BY created_at DESC, row_id DESC",
                this::readReport, status.name());
    }

    /**
     * Reports made against the player.
     */
    public synchronized List<Report> getReportsByPlayer(UUID uuid) {
        // Matches on reported_uuid, so reports this player filed are not returned.
        return queryList("SELECT * FROM reports WHERE reported_uuid = ? ORDER BY created_at DESC, row_id DESC",
                this::readReport, uuid.toString());
    }

    // ---- Notes ----

    /**
     * The note's own id is ignored; the table assigns one.
     */
    public synchronized void saveNote(StaffNote n) {
        // The id column is left out, so AUTOINCREMENT fills it.
        update("INSERT INTO notes (target_uuid, target_name, staff_uuid, staff_name, content, created_at) "
                        + "VALUES (?, ?, ?, ?, ?, ?)",
                str(n.getTargetUUID()), n.getTargetName(), str(n.getStaffUUID()), n.getStaffName(),
                n.getContent(), n.getCreatedAt());
    }

    public synchronized List<StaffNote> getNotes(UUID targetUuid) {
        // Notes have no row_id, so their id column breaks ties between equal created_at values.
        return queryList("SELECT * FROM notes WHERE target_uuid = ? ORDER BY created_at DESC, id DESC",
                rs -> new StaffNote(rs.getInt("id"), uuid(rs.getString("target_uuid")), rs.getString("target_name"),
                        uuid(rs.getString("staff_uuid")), rs.getString("staff_name"), rs.getString("content"),
                        rs.getLong("created_at")),
                targetUuid.toString());
    }

    // ---- Staff stats ----

    /**
     * Stored counters, or all zero for a staff member with no row (or when the read fails).
     */
    public synchronized StaffStats getStaffStats(UUID uuid) {
        StaffStats stats = queryFirst("SELECT * FROM staff_stats WHERE staff_uuid = ?",
                rs -> new StaffStats(uuid, rs.getInt("bans"), rs.getInt("mutes"), rs.getInt("kicks"),
                        rs.getInt("warnings"), rs.getInt("reports_handled"), rs.getInt("sos_uses"),
                        rs.getLong("afk_time_ms"), rs.getInt("history_checks"), rs.getInt("alt_lookups"),
                        rs.getInt("suspensions"), rs.getInt("unsuspensions")),
                uuid.toString());
        // queryFirst returns null both when there is no row and when the query fails. Either way
        // this gives zeroed stats rather than null.
        return stats != null ? stats : new StaffStats(uuid);
    }

    public synchronized void saveStaffStats(StaffStats s) {
        // When staff_uuid already exists, SQLite deletes the old row and inserts a new one, and
        // every counter comes from s. The object saved therefore needs to hold complete totals,
        // such as those read with getStaffStats, or stored counts are overwritten.
        update("INSERT OR REPLACE INTO staff_stats (staff_uuid, bans, mutes, kicks, warnings, reports_handled, "
                        + "sos_uses, afk_time_ms, history_checks, alt_lookups, suspensions, unsuspensions) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                s.getStaffUUID().toString(), s.getTotalBans(), s.getTotalMutes(), s.getTotalKicks(),
                s.getTotalWarnings(), s.getReportsHandled(), s.getSosUses(), s.getAfkTimeMs(),
                s.getHistoryChecks(), s.getAltLookups(), s.getSuspensions(), s.getUnsuspensions());
    }

    // ---- Suspensions ----

    public synchronized void saveSuspension(Suspension s) {
        // Suspensions store duration and issued_at but no expires_at column.
        update("INSERT INTO suspensions (id, player_uuid, player_name, staff_uuid, staff_name, reason, duration, "
                        + "issued_at, active, source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                s.getId(), str(s.getPlayerUUID()), s.getPlayerName(), str(s.getStaffUUID()), s.getStaffName(),
                s.getReason(), s.getDuration(), s.getIssuedAt(), s.isActive() ? 1 : 0, str(s.getSource()));
    }

    /**
     * Newest suspension still flagged active, returned even when expired.
     */
    public synchronized Suspension getActiveSuspension(UUID uuid) {
        return queryFirst("SELECT * FROM suspensions WHERE player_uuid = ? AND active = 1 "
                + "ORDER BY issued_at DESC, row_id DESC LIMIT 1", this::readSuspension, uuid.toString());
    }

    public synchronized List<Suspension> getSuspensions(UUID uuid) {
        return queryList("SELECT * FROM suspensions WHERE player_uuid = ? ORDER BY issued_at DESC, row_id DESC",
                this::readSuspension, uuid.toString());
    }

    /**
     * Clears the active flag on every row with this ID.
     */
    public synchronized void deactivateSuspension(String id) {
        update("UPDATE suspensions SET active = 0 WHERE id = ?", id);
    }

    // ---- AutoMod and alt detection log ----

    public synchronized void saveAutoModAction(UUID uuid, String playerName, String violationType,
                                               String message, String actionTaken) {
        // The timestamp is taken from the clock at save time, not passed in by the caller.
        update("INSERT INTO automod_log (player_uuid, player_name, violation_type, message, action_taken, "
                        + "timestamp) VALUES (?, ?, ?, ?, ?, ?)",
                uuid.toString(), playerName, violationType, message, actionTaken, System.currentTimeMillis());
    }

    /**
     * Counts only the "DETECTED" rows, one per violation; the outcome rows saved after them are
     * not counted.
     */
    public synchronized int getAutoModViolationCount(UUID uuid, String violationType) {
        // "DETECTED" is bound as a parameter like the other values, and the count only includes
        // rows whose action_taken equals it exactly.
        return count("SELECT COUNT(*) FROM automod_log WHERE player_uuid = ? AND violation_type = ? "
                + "AND action_taken = ?", uuid.toString(), violationType, "DETECTED");
    }

    /**
     * Each entry is {violation_type, action_taken, message, timestamp in milliseconds}.
     */
    public synchronized List<String[]> getAutoModActions(UUID uuid) {
        // The timestamp is turned into a decimal string so the whole entry fits in a String array.
        return queryList("SELECT * FROM automod_log WHERE player_uuid = ? ORDER BY timestamp DESC, row_id DESC",
                rs -> new String[]{rs.getString("violation_type"), rs.getString("action_taken"),
                        rs.getString("message"), String.valueOf(rs.getLong("timestamp"))},
                uuid.toString());
    }

    public synchronized void saveAltDetection(UUID uuid, String name, String ip, String knownAccounts) {
        update("INSERT INTO alt_detections (player_uuid, player_name, ip, known_accounts, detected_at) "
                + "VALUES (?, ?, ?, ?, ?)", uuid.toString(), name, ip, knownAccounts, System.currentTimeMillis());
    }

    // ---- History ----

    /**
     * Deletes everything the History menu shows about the player. The players row (name, IP, join
     * times) is kept.
     */
    public synchronized void clearHistory(UUID uuid) {
        // The table names come from this fixed list. They are joined into the SQL because a
        // placeholder cannot stand for a table name.
        for (String table : new String[]{"punishments", "ip_bans", "warnings", "automod_log", "suspensions",
                "alt_detections"}) {
            // Each DELETE runs and logs on its own, so a failure in one table does not stop the
            // others.
            update("DELETE FROM " + table + " WHERE player_uuid = ?", uuid.toString());
        }
        // Reports and notes name the player with different columns, so they are deleted
        // separately.
        update("DELETE FROM reports WHERE reported_uuid = ?", uuid.toString());
        update("DELETE FROM notes WHERE target_uuid = ?", uuid.toString());
    }

    // ---- Row mapping ----

    private Punishment readPunishment(ResultSet rs) throws SQLException {
        // valueOf throws IllegalArgumentException for an unknown type name. queryList catches it,
        // and the whole query then returns empty.
        Punishment p = new Punishment(rs.getString("id"), uuid(rs.getString("player_uuid")),
                rs.getString("player_name"), uuid(rs.getString("staff_uuid")), rs.getString("staff_name"),
                Punishment.Type.valueOf(rs.getString("type")), rs.getString("reason"), rs.getLong("duration"),
                rs.getLong("issued_at"), source(rs.getString("source")));
        // The constructor takes neither expiry nor the active flag, so the stored values are set
        // afterwards.
        p.setExpiresAt(rs.getLong("expires_at"));
        p.setActive(rs.getInt("active") != 0);
        return p;
    }

    private Report readReport(ResultSet rs) throws SQLException {
        Report r = new Report(rs.getString("id"), uuid(rs.getString("reporter_uuid")),
                rs.getString("reporter_name"), uuid(rs.getString("reported_uuid")), rs.getString("reported_name"),
                rs.getString("reason"), rs.getLong("created_at"));
        // status is NOT NULL in the schema, so valueOf always gets a stored name.
        r.setStatus(Report.Status.valueOf(rs.getString("status")));
        r.setClaimedBy(uuid(rs.getString("claimed_by_uuid")), rs.getString("claimed_by_name"));
        return r;
    }

    private Suspension readSuspension(ResultSet rs) throws SQLException {
        // This mapper passes the active flag through the constructor, unlike readPunishment.
        return new Suspension(rs.getString("id"), uuid(rs.getString("player_uuid")), rs.getString("player_name"),
                uuid(rs.getString("staff_uuid")), rs.getString("staff_name"), rs.getString("reason"),
                rs.getLong("duration"), rs.getLong("issued_at"), rs.getInt("active") != 0,
                source(rs.getString("source")));
    }

    private static UUID uuid(String value) {
        // UUID.fromString throws IllegalArgumentException on a malformed value, which queryList
        // handles.
        return value == null ? null : UUID.fromString(value);
    }

    private static Punishment.Source source(String value) {
        return value == null ? null : Punishment.Source.valueOf(value);
    }

    /**
     * Used for UUIDs and enum sources being written, so a null becomes SQL NULL rather than the
     * text "null".
     */
    private static String str(Object value) {
        return value == null ? null : value.toString();
    }

    // ---- Statement helpers ----

    private void requireOpen() throws SQLException {
        // A checked SQLException lets update and queryList log this like any other database
        // failure.
        if (connection == null) throw new SQLException("Database is not open");
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        requireOpen();
        PreparedStatement ps = connection.prepareStatement(sql);
        // JDBC parameters are numbered from 1, so the array index is shifted. There must be
        // exactly one param for each placeholder, in order.
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private void update(String sql, Object... params) {
        // try-with-resources closes the statement whether or not the update succeeds. The logged
        // message includes the SQL so the failing statement can be identified.
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Database update failed: " + sql, e);
        }
    }

    /**
     * Reads every row with the mapper. A failed query, or a row holding an unknown enum name or a
     * malformed UUID, is logged and gives an empty list.
     */
    private <T> List<T> queryList(String sql, RowMapper<T> mapper, Object... params) {
        List<T> rows = new ArrayList<>();
        // Resources close in reverse order, the ResultSet before its statement.
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) rows.add(mapper.map(rs));
        } catch (SQLException | IllegalArgumentException e) {
            plugin.getLogger().log(Level.SEVERE, "Database query failed: " + sql, e);
            // Rows already mapped are discarded, so a partly read result is never returned.
            rows.clear();
        }
        return rows;
    }

    private <T> T queryFirst(String sql, RowMapper<T> mapper, Object... params) {
        List<T> rows = queryList(sql, mapper, params);
        // Reads every matching row and keeps the first. The single-row lookups here get their
        // order and LIMIT 1 from the SQL.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private int count(String sql, Object... params) {
        // Reads the first column of the first row. A failed query gives null, which becomes 0.
        Integer n = queryFirst(sql, rs -> rs.getInt(1), params);
        return n != null ? n : 0;
    }
}
