// Stand-in for the ru.gildor kotlin-coroutines-retrofit library (not served by any registry): the members
// that BeaconApiClient calls, handing on to Retrofit's own suspend extensions.
package ru.gildor.coroutines.retrofit

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.awaitResponse as retrofitAwaitResponse

sealed class Result<out T : Any> {
    class Ok<out T : Any>(val value: T, val response: okhttp3.Response) : Result<T>()
    class Error(val exception: HttpException, val response: okhttp3.Response) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

suspend fun <T> Call<T>.awaitResponse(): Response<T> = retrofitAwaitResponse()

suspend fun <T : Any> Call<T>.awaitResult(): Result<T> = try {
    val response = retrofitAwaitResponse()
    val body = response.body()
    when {
        !response.isSuccessful -> Result.Error(HttpException(response), response.raw())
        body == null -> Result.Exception(NullPointerException("Response body is null"))
        else -> Result.Ok(body, response.raw())
    }
} catch (e: Throwable) {
    // A cancelled coroutine's CancellationException becomes Result.Exception here; the library
    // lets cancellation end the coroutine.
    Result.Exception(e)
}

fun <T : Any> Result<T>.getOrThrow(): T = when (this) {
    is Result.Ok -> value
    is Result.Error -> throw exception
    is Result.Exception -> throw exception
}
