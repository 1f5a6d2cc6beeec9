/*
 * Apis builds one Gson and one Retrofit proxy of Api on first use and shares them. Each Api method
 * returns an RxJava Observable of a RespWrapper that gson decodes from the answer. Callers pick
 * their own schedulers and unpack the wrapper, as the comment screen does. Retrofit resolves each
 * relative path against the base URL.
 */
package cn.garbefen.mall.api

import cn.garbefen.mall.conf.URL_API
import cn.garbefen.mall.model.*
import cn.garbefen.mall.model.local.HistoryItem

import com.github.salomonbrys.kotson.registerTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

import java.util.concurrent.TimeUnit

/**
 * The shop server: `gson` (shared with the request models that carry JSON strings) and `api`.
 */
object Apis {

    /**
     * Like L.gson without pretty printing: Null is written as JSON null, and a JSON null is read
     * as Null, so calls whose answer carries no data still unpack to a value.
     */
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter<Null> {
                // A Null is written as a JSON null, not as an empty object.
                write { nullValue() }
                // nextNull consumes the null token and yields the Null object; any other token
                // there makes nextNull throw, so the call's Observable errors.
                read { nextNull();Null }
            }
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create()

    val api: Api = Retrofit.Builder()
            .baseUrl(URL_API.let { if (it.endsWith("/")) it else "$it/" })
            .client(OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
}

/**
 * One method per call of the app. Reads are GET with query parameters, changes are POST with form
 * fields; the request models go as a JSON body. A null uid is left out, and the server answers -99.
 */
interface Api {

    //region app
    @GET("app/version")
    fun version(): Observable<RespWrapper<VersionResp>>

    @GET("app/areas")
    fun getAreas(): Observable<RespWrapper<List<Area>>>

    /**
     * Same body and answer type as advCommon; only the path differs.
     */
    @POST("app/advs/index")
    fun indexShow(@Body param: HomeAdvParams): Observable<RespWrapper<HomeAdvs>>

    @POST("app/advs")
    fun advCommon(@Body param: HomeAdvParams): Observable<RespWrapper<HomeAdvs>>

    @GET("app/home")
    fun homeNew(): Observable<RespWrapper<HomeItemNewWrapper>>

    @GET("app/topics")
    fun topicList(): Observable<RespWrapper<TopicListWrapper>>

    @GET("app/topics/detail")
    fun topicInfo(@Query("topic_id") topicId: Int): Observable<RespWrapper<TopicDetail>>
    //endregion

    //region goods
    @GET("goods/category")
    fun goodsCategory(): Observable<RespWrapper<GoodsCategory>>

    @GET("goods/out-category")
    fun outCategory(): Observable<RespWrapper<OutCategory>>

    /**
     * The limit parameter is sent under the query name count.
     */
    @GET("goods/index")
    fun indexGoodsList(@Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<HomeItem>>>

    @GET("goods/overseas")
    fun overseasList(@Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<GoodsCommon>>>

    @GET("goods/recommend")
    fun commendList(@Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<GoodsCommon>>>

    /**
     * A POST with a JSON body, although the answer is only a goods list.
     */
    @POST("goods/star")
    fun starGoods(@Body param: HomeItemsParams): Observable<RespWrapper<List<GoodsCommon>>>

    @POST("goods/search")
    fun search(@Body param: SearchParam): Observable<RespWrapper<List<GoodsCommon>>>

    /**
     * page and count are query integers passed through unchanged.
     */
    @GET("goods/free")
    fun searchFree(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<GoodsCommon>>>

    @GET("goods/detail")
    fun goodsDetail(@Query("member_id") uid: Int?, @Query("gid") gid: Int): Observable<RespWrapper<GoodsDetail>>

    @GET("goods/comments")
    fun goodsComments(@Query("gid") gid: Int, @Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<Comment>>>

    @GET("brands")
    fun brandList(): Observable<RespWrapper<List<GoodsBrand>>>

    /**
     * A different path and answer type from brandList.
     */
    @GET("brands/initials")
    fun getBrandList(): Observable<RespWrapper<BrandNewWrapper>>

    @GET("brands/advs")
    fun brandAdv(): Observable<RespWrapper<BrandAdv>>

    @GET("brands/detail")
    fun brandDetail(@Query("brand_id") brandId: Int): Observable<RespWrapper<BrandDetail>>
    //endregion

    //region user
    @POST("user/captcha")
    fun sendCaptcha(@Body param: SendCaptchaParams): Observable<RespWrapper<Null>>

    @POST("user/login")
    fun loginWithCaptcha(@Body param: LoginWithCaptchaParams): Observable<RespWrapper<ServerUser>>

    @POST("user/register")
    fun registerWithCaptcha(@Body param: RegisterWithCaptchaParams): Observable<RespWrapper<ServerUser>>

    @GET("user/info")
    fun getUserInfo(@Query("member_id") uid: Int?): Observable<RespWrapper<ServerUserInfo>>

    @POST("user/edit")
    fun editUserInfo(@Body param: EditUserInfoParams): Observable<RespWrapper<Null>>

    /**
     * CommentActivity builds the part with toPart("file") and reads ossurl from the answer.
     */
    @Multipart
    @POST("upload")
    fun uploadImage(@Part file: MultipartBody.Part?): Observable<RespWrapper<ImgUploadResult>>

    /** Real-name certification: the three ID-card images are the ossurl answers of uploadImage. */
    @FormUrlEncoded
    @POST("user/certify")
    fun certify(@Field("member_id") uid: Int?, @Field("member_truename") truename: String, @Field("card_id") cardId: String,
                @Field("card_hand") hand: String, @Field("card_front") front: String, @Field("card_back") back: String): Observable<RespWrapper<Null>>

    @GET("user/cart")
    fun cartList(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<CartItem>>>

    /**
     * The answer's cart_id is stored by CartAddedConsumer; reduceCart removes by that id, and
     * CartRemovedConsumer then sets it to -1.
     */
    @FormUrlEncoded
    @POST("user/cart/add")
    fun addToCart(@Field("member_id") uid: Int?, @Field("gid") gid: Int): Observable<RespWrapper<AddToCartResp>>

    @FormUrlEncoded
    @POST("user/cart/remove")
    fun reduceCart(@Field("member_id") uid: Int?, @Field("cart_id") cartId: Int): Observable<RespWrapper<Null>>

    @GET("user/history")
    fun historyList(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<HistoryItem>>>

    @GET("user/comments")
    fun userCommentList(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<Comment>>>

    /**
     * The page size goes under the same query name, count, as in the other list calls.
     */
    @GET("user/points")
    fun integralList(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") count: Int): Observable<RespWrapper<PointWrapper>>

    @FormUrlEncoded
    @POST("user/vip")
    fun buyVipCard(@Field("member_id") uid: Int?, @Field("pay_type") type: Int): Observable<RespWrapper<PaymentResp>>
    //endregion

    //region address
    @GET("address/list")
    fun getUserAddresses(@Query("member_id") uid: Int?): Observable<RespWrapper<List<Address>>>

    @POST("address/add")
    fun addAddress(@Body param: AddAddressParams): Observable<RespWrapper<Null>>

    @POST("address/edit")
    fun editAddress(@Body param: EditAddressParams): Observable<RespWrapper<Null>>

    @FormUrlEncoded
    @POST("address/delete")
    fun deleteAddress(@Field("address_id") addressId: Int): Observable<RespWrapper<Null>>

    @FormUrlEncoded
    @POST("address/default")
    fun setDefaultAddress(@Field("address_id") addressId: Int): Observable<RespWrapper<Null>>
    //endregion

    //region order
    @GET("order/preview")
    fun orderPreview(@Query("member_id") uid: Int?, @Query("gids") gids: String?, @Query("type") type: Int): Observable<RespWrapper<OrderPreview>>

    /**
     * Takes the same fields as createOrderBalance but answers with payment data, while
     * createOrderBalance answers with no data.
     */
    @FormUrlEncoded
    @POST("order/create")
    fun createOrder(@Field("member_id") uid: Int?, @Field("gids") gids: String?, @Field("address_id") addressId: Int,
                    @Field("pay_type") payType: Int, @Field("type") type: Int, @Field("pgids") pgids: String?): Observable<RespWrapper<PaymentResp>>

    @FormUrlEncoded
    @POST("order/create-balance")
    fun createOrderBalance(@Field("member_id") uid: Int?, @Field("gids") gids: String?, @Field("address_id") addressId: Int,
                           @Field("pay_type") payType: Int, @Field("type") type: Int, @Field("pgids") pgids: String?): Observable<RespWrapper<Null>>

    /**
     * Pays an order that already exists, by its order_id.
     */
    @FormUrlEncoded
    @POST("order/pay")
    fun payOrder(@Field("member_id") uid: Int?, @Field("order_id") orderId: Int): Observable<RespWrapper<PaymentResp>>

    @GET("order/list")
    fun orderList(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") count: Int, @Query("type") type: Int): Observable<RespWrapper<List<OrderListItem>>>

    @GET("order/detail")
    fun orderDetail(@Query("member_id") uid: Int?, @Query("order_id") orderId: Int): Observable<RespWrapper<OrderListItem>>

    @GET("order/sum")
    fun orderSumInfo(@Query("member_id") uid: Int?): Observable<RespWrapper<OrderSum>>

    @FormUrlEncoded
    @POST("order/remind")
    fun noticeOrder(@Field("order_id") orderId: Int): Observable<RespWrapper<Null>>

    /**
     * begin and end are sent as the caller formats them.
     */
    @FormUrlEncoded
    @POST("order/return")
    fun returnBack(@Field("member_id") uid: Int?, @Field("address_id") addressId: Int, @Field("order_id") orderId: Int,
                   @Field("begin") begin: String, @Field("end") end: String): Observable<RespWrapper<ExpressResponse>>

    @GET("order/express")
    fun getExpress(@Query("order_sn") orderSn: String, @Query("type") type: Int): Observable<RespWrapper<ExpressCommon>>

    /**
     * CommentActivity sends the three scores, the text, and the photo addresses joined by commas,
     * or null when there are none.
     */
    @POST("order/comment")
    fun comment(@Body param: CommentParam): Observable<RespWrapper<Null>>
    //endregion

    //region wallet
    @GET("wallet/balance")
    fun balanceInfo(@Query("member_id") uid: Int?): Observable<RespWrapper<BalanceInfo>>

    /**
     * The amount is an integer form field.
     */
    @FormUrlEncoded
    @POST("wallet/recharge")
    fun createOrderRecharge(@Field("member_id") uid: Int?, @Field("amount") amount: Int, @Field("pay_type") payType: Int): Observable<RespWrapper<PaymentResp>>

    @GET("wallet/cards")
    fun cardList(@Query("member_id") uid: Int?): Observable<RespWrapper<CardWrapper>>

    @POST("wallet/withdraw")
    fun withdraw(@Body param: WithdrawParam): Observable<RespWrapper<Null>>

    @GET("deposit/detail")
    fun depositDetail(@Query("member_id") uid: Int?): Observable<RespWrapper<DepositDetail>>

    @GET("deposit/list")
    fun depositList(@Query("member_id") uid: Int?, @Query("page") page: Int, @Query("count") limit: Int): Observable<RespWrapper<List<Deposit>>>

    /**
     * Identified by order_sn, not by member.
     */
    @FormUrlEncoded
    @POST("deposit/refund")
    fun requestDepositBack(@Field("order_sn") orderSn: String): Observable<RespWrapper<Null>>

    /** The caller reads the server's message beside the button data, so the data is itself a wrapper. */
    @FormUrlEncoded
    @POST("deposit/free")
    fun depositFree(@Field("member_id") uid: Int?): Observable<RespWrapper<RespWrapper<DepositFree>>>
    //endregion
}
