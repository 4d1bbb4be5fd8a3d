package app.freecall.model;

public class SecretStringModel {


    /**
     * The secret string to use as key while making function calls
     */
    private String appSecretStringForFunctionCalls = "";


    public String getAppSecretStringForFunctionCalls() {
        return appSecretStringForFunctionCalls;
    }


    public void setAppSecretStringForFunctionCalls(String appSecretStringForFunctionCalls) {
        this.appSecretStringForFunctionCalls = appSecretStringForFunctionCalls;
    }

}
