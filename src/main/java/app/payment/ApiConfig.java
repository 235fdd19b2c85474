package app.payment;

/**
 * Where the payment SDK's calls go (GuestPaymentTask): the SDK host, which the base-URL setting of
 * AppUtil points at this machine like the app's other hosts.
 */
final class ApiConfig {

    private ApiConfig() {
    }

    static String baseUrl() {
        return AppUtil.getSdkUrl("");
    }
}
