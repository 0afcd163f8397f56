package unnamed

import android.content.ContentValues
import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * Positions recorded while the driver is online ("Location") and the distance driven per time
 * slot ("Distance"), kept until QUpService uploads them.
 */
object LocationDao {
    const val CREATE_LOCATION =
        "CREATE TABLE IF NOT EXISTS Location (bookId TEXT, latitude REAL, longitude REAL, accuracy REAL, time INTEGER, provider TEXT, altitude REAL, speed REAL, bearing REAL)"
    const val CREATE_DISTANCE = "CREATE TABLE IF NOT EXISTS Distance (time INTEGER PRIMARY KEY, distance REAL)"

    class LocationRow(val bookId: String?, val latitude: Double, val longitude: Double)

    /** Rows of the legacy (unencrypted) "QUp.db" store, for the one-time copy. */
    fun getLocations(db: android.database.sqlite.SQLiteDatabase): List<LocationRow> {
        val list = ArrayList<LocationRow>()
        try {
            db.rawQuery("SELECT bookId, latitude, longitude FROM Location", null).use {
                while (it.moveToNext()) list.add(LocationRow(it.getString(0), it.getDouble(1), it.getDouble(2)))
            }
        } catch (e: Exception) {
            // the legacy store may not have the table
        }
        return list
    }

    fun insertLocation(db: SQLiteDatabase, bookId: String?, latitude: Double, longitude: Double) {
        val values = ContentValues()
        values.put("bookId", bookId)
        values.put("latitude", latitude)
        values.put("longitude", longitude)
        values.put("time", System.currentTimeMillis())
        db.insert("Location", null, values)
    }

    fun saveLocation(db: SQLiteDatabase, location: Location?) {
        if (location == null) return
        val values = ContentValues()
        values.put("latitude", location.latitude)
        values.put("longitude", location.longitude)
        values.put("accuracy", location.accuracy)
        values.put("time", location.time)
        values.put("provider", location.provider)
        values.put("altitude", location.altitude)
        values.put("speed", location.speed)
        values.put("bearing", location.bearing)
        db.insert("Location", null, values)
    }

    /** Adds the distances (metres by time slot in epoch ms) to what is already stored. */
    fun saveDistances(db: SQLiteDatabase, elements: HashMap<Long, Double>) {
        for ((time, distance) in elements) {
            var total = distance
            db.rawQuery("SELECT distance FROM Distance WHERE time=?", arrayOf<Any>(time)).use {
                if (it.moveToFirst()) total += it.getDouble(0)
            }
            db.delete("Distance", "time=?", arrayOf(time.toString()))
            val values = ContentValues()
            values.put("time", time)
            values.put("distance", total)
            db.insert("Distance", null, values)
        }
    }

    /**
     * Hands over the recorded positions and distances and removes them from the store; the caller
     * saves the distances again if the upload fails.
     */
    fun getLastLocation(db: SQLiteDatabase): TrackSummary {
        val locations = ArrayList<Location>()
        db.rawQuery("SELECT latitude, longitude, accuracy, time, provider, altitude, speed, bearing FROM Location WHERE bookId IS NULL ORDER BY time", null).use {
            while (it.moveToNext()) {
                locations.add(Location(it.getString(4) ?: "db").apply {
                    latitude = it.getDouble(0)
                    longitude = it.getDouble(1)
                    accuracy = it.getFloat(2)
                    time = it.getLong(3)
                    altitude = it.getDouble(5)
                    speed = it.getFloat(6)
                    bearing = it.getFloat(7)
                })
            }
        }
        val track = HashMap<Long, Double>()
        db.rawQuery("SELECT time, distance FROM Distance", null).use {
            while (it.moveToNext()) track[it.getLong(0)] = it.getDouble(1)
        }
        var distance = 0.0
        for (i in 1 until locations.size) distance += locations[i - 1].distanceTo(locations[i])
        db.delete("Location", "bookId IS NULL", null)
        db.delete("Distance", null, null)
        return TrackSummary(locations, distance, track, locations.lastOrNull(), locations.size, null)
    }
}
