/*
 * Provides the network stack to Dagger as singletons: a Gson builder with custom type adapters, an
 * OkHttp client with AuthInterceptor, and two Retrofit APIs that share that client and Gson setup.
 * A second client, named basic, has the same timeouts and TLS setup but no AuthInterceptor. Each
 * client tries to install Tls12SocketFactory with the platform's default trust manager, and if
 * that fails it keeps OkHttp's default socket setup.
 */
package unnamed

import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideAppApi(dbSource: DatabaseSource, client: OkHttpClient, builder: GsonBuilder): AppApi {
        // The base URL is read from dbSource.provider once, when this is created. The !! throws if
        // it is null.
        return Retrofit.Builder()
                .baseUrl(dbSource.provider!!)
                .addConverterFactory(GsonConverterFactory.create(builder.create()))
                .client(client)
                .build()
                .create(AppApi::class.java)
    }

    @Provides
    @Singleton
    fun provideMenuApi(dbSource: DatabaseSource, client: OkHttpClient, builder: GsonBuilder): MenuApi {
        // The setup matches provideAppApi, so both APIs share one client, one base URL and one
        // Gson configuration.
        return Retrofit.Builder()
                .baseUrl(dbSource.provider!!)
                .addConverterFactory(GsonConverterFactory.create(builder.create()))
                .client(client)
                .build()
                .create(MenuApi::class.java)
    }

    @Provides
    @Singleton
    fun provideGson(): GsonBuilder {
        // Returns the builder rather than a Gson, so each caller runs create() and gets its own
        // Gson with these three adapters.
        return GsonBuilder()
                .registerTypeAdapter(FleetInfo::class.java, FleetInfo.Adapter())
                .registerTypeAdapter(Book::class.java, Book.BookAdapter())
                .registerTypeAdapter(TopUpResponse::class.java, TopUpResponse.Adapter())
    }

    @Provides
    @Singleton
    fun provideHttpClient(dbSource: DatabaseSource): OkHttpClient {
        // Interceptors run in the order they are added, so AuthInterceptor sees each request
        // before CommonInterceptor does. Every timeout is 30 seconds.
        val builder = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(dbSource))
                .addInterceptor(CommonInterceptor())
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)

        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Requires exactly one trust manager that is an X509TrustManager, because
            // sslSocketFactory takes a single X509TrustManager.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + trustManagers.contentToString() }
            val trustManager = trustManagers[0] as X509TrustManager

            // Any Throwable in these steps, including a failed check, is swallowed, and the client
            // is built without this socket factory.
            builder.sslSocketFactory(Tls12SocketFactory(), trustManager)

        } catch (ignore: Throwable) {
        }

        return builder.build()
    }

    @Provides
    @Singleton
    @Named("basic")
    fun provideBasicHttpClient(): OkHttpClient {
        // The setup matches provideHttpClient but leaves out AuthInterceptor.
        val builder = OkHttpClient.Builder()
                .addInterceptor(CommonInterceptor())
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)

        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + trustManagers.contentToString() }
            val trustManager = trustManagers[0] as X509TrustManager

            builder.sslSocketFactory(Tls12SocketFactory(), trustManager)

        } catch (ignore: Throwable) {
        }

        return builder.build()
    }
}
