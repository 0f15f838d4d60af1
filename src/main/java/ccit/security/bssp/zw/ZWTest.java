/*
 * Runs a fixed sequence of calls on one CAOperation object and prints each result to the console.
 * The first call takes two long literal strings and returns a KeyBean holding a certificate and an
 * ESPriKey. That ESPriKey is passed back, with the same priNum, into getETransDataFromESPriKey,
 * and getETransDataFromPFX is then run on the p12Path literal alone. A single bean variable is
 * reassigned after each call, so every print block reads only the result of the call just before
 * it. A token request and a PFX generation request finish the run, and because main declares
 * throws Exception, any failure ends it.
 */
package ccit.security.bssp.zw;

/**
 * Holds only the entry point and keeps no fields, so all state lives in main's locals.
 */
public class ZWTest {

    /**
     * No exception is caught here, so the first failing call stops the remaining steps and the
     * JVM's default handler reports it.
     */
    public static void main(String[] args) throws Exception{
        // This one instance serves all five calls below, in the order written.
        CAOperation caOperation = new CAOperation();

        String p12Path = "C:/CCIT/CCITCont2/7EBA472D4ABB42168FEBEF1FDE52AB4E/Sign.p12";
        String priNum = "RsaKey22";

        // The literal assigned here is what getESPriKeyAndCert and getETransDataFromPFX both
        // receive below.
        p12Path = "MIIH/AIBAzCCB7YGCSqGSIb3DQEHAaCCB6cEggejMIIHnzCCAxwGCSqGSIb3DQEHAaCCAw0EggMJMIIDBTCCAwEGCyqGSIb3DQEMCgECoIICsjCCAq4wKAYKKoZIhvcNAQwBAzAaBBQ4U1wQbgEXCrr4dgP37REx9ZVjbwICBAAEggKAwBnH1xFrZAO5PL2X1DUxyG9r1zhCeSlMA6dRWRDP7AkjKpjvAUHOug0FGoK0X4q63/YnyRXqyrmZTn0I5o5x7wCNUXGDTcu8qEIzHSJGiTlaYWL/ijkNyuGDwDNyj9LIt7Hh4N+KsuRVcEvDykJ0XZKiW4SHABHH7JY7k+u+hVfU96NRjBStY/h7TxjK52uDA06EHRueBOLyxdbriB1OkTh9skOoHC21lMnb5EQahQvPjlvvjA+dc8iv28VZ8kaR1fHwzufH57zHLDMOiymAOSiZGFoZpuRa5ZtxxU2tmOW+EZvjsI5z++C+BwOnkHzFU5PosD1w47Iw6l/XBPP9RkZqmgrRpfXn+1O2qnGyUCSF6IT1rKb/m3k+iZedvYEK4QWDPqvtJ8p04vW/MmlyWeM1i9IvPt4+W7xAxGOYQKtXFa73i4/MYC0KIq0knt3Q2ZIpO7y3oIIuT4taFRM05rj2Hi1el2OehrrVuP0lB4g/dVhQuDy1PEMbwbDcxZqyCiHIbjYXL1Vb00ZxUz3hMNuJxjBBTGXX+6LL6p/j94C//QOsZeiaYFwe6P96XFrt8v+0GBGky/clA+N6WGTpOeNeyHfkBktfZAkMt8mc1oAB5htT8YmJk2gdSC2PWrKJdmrX+NKCri7vg2qxQODosq7TzYgxdtCMUgQ2TjhCS3t3bTLMLKWVNrUnLMOWzLIWNXOsZimEaC1rm22faSPUUEMgZePDn+JSEcK8eA5DeYhE9DO/9260EOY9Ne7wx8hhCI9BNUh8uVyUFdzj7xb4zI/apiuPj+c/3dNdSocFcjVEHDMPGgCj6Vdt9PBtEXhMD4nEBChzZweXBcveu0s8AjE8MBcGCSqGSIb3DQEJFDEKHggANgBlADUAMzAhBgkqhkiG9w0BCRUxFAQSVGltZSAxMjM3NTE1NjQzNTIwMIIEewYJKoZIhvcNAQcGoIIEbDCCBGgCAQAwggRhBgkqhkiG9w0BBwEwKAYKKoZIhvcNAQwBBjAaBBSsmqors+d15w7yUrO1B5HKlCNWfAICBACAggQoyJ8w6z+zpGOdhawBhhygd9qwZt8YlcMcr2suiOL8QfMT7K54+RSUfuY6azr1G4vdvTzE42F3+TUJLeP9j51qXhTvd9r+BENZq5rn3UN8MrOfVOqCYjMK+adRs0QQBl0fkMwsThbQNYLPgkNqSPLj4CFrhNWYjIt4hqR224D2KmM77HqsveuoFiWN51MNKvJ5+qSKGjDx5JYHP/E7wgkvY+bsuIdJstu+WO8gwSw6Ftbw7hU20QrJxu9MocHv7AsZpaGFDypZnIVbtxHC+vtCP4XwAkcgbK8pukvx2jfo8Cayls/xrdFfFrx9xaSmEEwu1AFscCgYtTtP4rzReZWeMQfN1tUiyIoq/GK6CElRX3KT4GTZcfouazHSf6XA1S060KRpYtOmFTOkDCIgmQL+O7uk+ri1VTPDnSr5189qHpTAUIuMOSHY0uD0y9NabcbzLB7stbplDk9mh/z1B9UITbiiSt+h24BagjcLRHzoghsoxwTP+h9sju6899awxccA0djsfyrLpmXgvC6jMBp5llhinblZXImxsZNOOM/N/4XEUY0J1U39BtxyVOCBPWf2hjCXxA/9k4YH8Ci+CgbT2VmLcBUqXd0YFCPDpKsRKki7FM1Mz5VNnOwFXEz8fWZgw9RoJxkhaTE5g/B2tAy+/zUblTNpV+9U0xqHJIz9Vf4a36WJsWbELMoJZmrhH99vcCN3ytCj2R/brLt8YIFmK7cI6otP6XilVGxnZtxi6fu51e5woOqA3F+CG51HtHywpUIqFnq6e3VqJUCdamvJptVLxJRmfiapoaQPo9Hx+5jzrDTjrRy+TldsWi4ktbJSs0ZYCRt4mFhs350SX0TQE1I64VPIOCYVF50fOZ1JzvZuN2/92WC2vY1Cka0iTM2ZTUEdNO8efvUnVMjwU9TgYcSOFKmf6X8UIuXl718ZnCdXHHi8YWgpnOiRzWtuOe0b0vc7ONVdvOWytsU7pfz+ThBpgXejHxVY4PSPg+NTFW3N0YIrLJXL5ABGOTPNgWFcLxTl7g4lxxtsf/dlUusyguTmwiu4pGmuskd466staIkYpcnI/UE20tyshlgKs7tg3Ygsht/nk+XTKXemk/tiL7eMEpmLFq1AldOBo+Tw43bwUJerMlUtATc/mRB/neeShv2yXmntPU9LWiwlL2qR4WF7tf0ZxblkZHFWZ9CofWm5HnQo3srn/66hzE/ybNnNUfOUM6EL+wT/pYrPbZjojsm96uTvrC61DH1JUSfXQ2CcfggPyqnMDXzhnzSLh9ZbbtFdf6QX254yNsXQoFnpLe/D2A2UhJHza2DNvqhdUKxMOOQQEJiBtX7Ei0mWbV4s7dXJXV14pgoozkZMhxamBcHdoYQ0tTo4MBvstwQVpR0PfeClTM1f+wDjJRe+aj/pLfLycDQOVvUwPTAhMAkGBSsOAwIaBQAEFOeu+lgaPThV7276BIwOPLHVpCt3BBTU/fn+xxi1pccWDOSTOwNgki9YTgICBAA=";
        // priNum is the first argument to both getESPriKeyAndCert and getETransDataFromESPriKey,
        // so those two calls share this input.
        priNum = "MIIH/AIBAzCCB7YGCSqGSIb3DQEHAaCCB6cEggejMIIHnzCCAxwGCSqGSIb3DQEHAaCCAw0EggMJMIIDBTCCAwEGCyqGSIb3DQEMCgECoIICsjCCAq4wKAYKKoZIhvcNAQwBAzAaBBRKe9mW0LGRSZRYitsOEVaVRp4oCwICBAAEggKAG/np/rznKyu/sHGKbNFU3kO2vGU/02oyg8BSR7KQEgVNgSwtVlfsREvGLRpyJPLgHYH5db8IJFmu0BiRUpG2gbwGHUsVc6Xs06Z9RDBQb8AWTGTVerVbOMNx5j12Ppar8d1g/DhV/xNecdhWYLzDveWnSl3mMYflFb3wbyUafLglFfSumwlhRq2WCR+ZIGJWPUBnj+F2FVnfgg2zwSOKBx1+iPJb+aXyc7bG3blJikyKmp7HR+eFLViy8zMzjQPPuvaQuAqxZpRbr9LUvxAm/X8HMzI9A5GyqNuen0FhqXzo1OQmQeNslqgk9k/WO0XNQubW7fJprznZDqWHsbBTWb2lpSniHm5vo5U+3gH7po4GWxGHHh9Ar/D7IsYJQb6WIVb5owy/I2OUuHUEfjMhkgMT2D70wMOZAH+m88OLqs83jGcul8q6d4WnYh2Lb9psuwOqwDIMg+gRf/E1aflhDLLcCaTAeZpFy5W2IHeHSDz6jLWjqIu058efRd9rZilqZGknvIFpOy6kThWl0glC79BwUbo/Rqf/zmd+bRbW5RZGgLxpR5DP6ZTYUQUS+E4bS+z+CBxYHQ0/XIk19ic5DITdD3JGqxseuNOpoWXkE8SmEnDiVforOTyjZzOwJeifW2uAv4Oq4CqbH7L5061XeKm+Zn7VVFTPnayBOMaN1sQN8Mfb8BmE5e0gSpd6EuMxQvz0ydxLWjtC5PVIfn3803+5T5L3gX/VS7wgC7rUE9NEJEIvDi9+YcnkMWMdietY3guOb7O8N+0qmDbhnjCt8AG+zMCZYJUQRe03t59N86aLVfyNJ21BY60CzPoriwWL3kg8HoLPehU2/6es8buJpTE8MBcGCSqGSIb3DQEJFDEKHggANgBlADUANDAhBgkqhkiG9w0BCRUxFAQSVGltZSAxMjM3NTE1NzU0Njg4MIIEewYJKoZIhvcNAQcGoIIEbDCCBGgCAQAwggRhBgkqhkiG9w0BBwEwKAYKKoZIhvcNAQwBBjAaBBSVIKuWtO+Ya9pJXDqdNQ3PdBqliQICBACAggQoTTNqVFojewju/NkXl8iaMP/zYKzPauUW//bj26zAelZVXUxMeZ6cQdwJvST7rZ4wD8dJkaDsR+mRGUd/sSOrIX//+akCD/7XtMvSnpeMh6hv2apWQEiOO/y/GENFkxGPAFgwCA+3ZxBvRHyAVdX3acfCgDXJp9ic9sTqb6VaeEoG3ZfxNNbRv1TVkQqWAOcQsg5veBUJWbHuhY8/pnrT0z+bE6QVuT2axjjpswTkb8BIKhZ02wprfdq9IrrLLBMsm/348y1KHoRWtKaNSbW/BfgBfilVvF1G/gKLKZV1yL5IM38dL72qA6YongisKjDPkEFI38/pNxS6UU7sw7GKZRioWfnE7+s0bGI0GK1SERE/diP6cYU1M/hGcE4mEDD/WwiSbxjSvy6p6kAh3VDr8e3d7hiLTM7UgTBvjmnXfzZEODbAOBy784kyncdcu5JphiZ00jSwIkdlU2rSfM+cOG79XpIzeiHHFrjKGeKxL+Ts7rjNJR87qr/L4eAoI9l+Zrckufovpxh1Jl8qEa//hrmeuOivSnG5ez4uzxX+CZPWK/v4+Q9NJirqRHpTJAlMhHVBsZA57bGRfC1yFac9KBrPLJBQBU2smYslScCMBq1Mjx+56HCegPPHUyC9EgXXeKfurz/XjWljStggPnCfRyW7tVtOL1mRZ1qj+ndx4fTyQUaH6A5Z1WBtkiBb3pwt97e6pZRPZVdo6XgIOPeJKQsLdzaOsEZpW68LC/tdnmcjqY4tXwc32pMMhP/r0i3D7hPftKROg1TIhgT/m5cNw0xd/qalc/qW2GlehBGvk9rTBcCBd4mykPsV33pwJ4MqDeoNK9SL3OJtG4zGF4Y4dulx8cdvvpQdL+KVvjYJE/T8jIwVk6zI9PKXbNaWMjOsqoHv9Gcb8jFUVwROgXGU++IePtIWmpGokJdkEpFJQCl+Dd/whUQ2vP5eTz3/5nimy4N+QKc48urAgabjMYPDvpo25+Wj+5+tOkiPkiAXyaGGL+NQ2SYa6/mCWktzG/h+Pao07zY0KLY8e7xOUS4nnVQ6I0Kt9gJ4kuRAZjKhWBgPzvHa8KCbcqMZo19E+ofTYutcHfUd0Y/qLHVicTPTdPOBT2ltGtwgf7vrR1dQu4ipfO7nn/ISulT6J+Vd/Pic5lfmvtWnwun3GDSMAcXxBEHiwvL8GKX/5mN3WjVgRbuzv0KNQ9lXloEk+NR6HJLMO2KfeYTUuIjqTfsEBxtuvd47NybXbKS8QJQ+8WBoXfgXSelsO/kLFUjX0Zyx1BTUOW40bx8jvd4tx/wOcCZK7pbyTQykGKNtFsSGAUStEkwkK4OS8EccCCo+NzeeKwm8+q6f2T1SkgUjyjDs37KhkRoP1ln4CzivIA7Akyk/q7gbwNtNKsA6QeyOs2Vb2uR/3XAEIIfQc3IwPTAhMAkGBSsOAwIaBQAEFHjEVylZST1pP2e1ys7sKRAikWX7BBSYotju6ql2mWuyME5zD+jn+NCg9AICBAA=";

        // Arguments go priNum first, then p12Path; the returned bean supplies both the certificate
        // and the ESPriKey printed next.
        KeyBean bean = caOperation.getESPriKeyAndCert(priNum, p12Path);

        // Square brackets around each printed value make an empty string or stray leading and
        // trailing whitespace visible, and a null value prints as the word null inside them.
        String cert = bean.getUserCert();
        System.out.println("cert:[" + cert + "]");
        // Kept in a local because the next call takes it as input.
        String ESPriKey = bean.getESPriKey();
        System.out.println("ESPriKey:[" + ESPriKey + "]");

        // println of a string that already ends in a line break emits two line breaks, leaving a
        // blank line between output groups.
        System.out.println("\n");

        // Chains on the first result by feeding the returned ESPriKey back with the same priNum;
        // after this the first bean is no longer reachable through this variable.
        bean = caOperation.getETransDataFromESPriKey(priNum, ESPriKey);

        // Both values come from the second bean and are printed with the same labels the third
        // block reuses.
        String ETPriKey = bean.getETPriKey();
        String TransEncKey = bean.getTransEncKey();
        System.out.println("ETPriKey:[" + ETPriKey + "]");
        System.out.println("TransEncKey:[" + TransEncKey + "]");

        System.out.println("\n");

        // Takes only the p12Path literal, and its output carries the same labels as the block
        // above, so the two blocks are told apart only by their order.
        bean = caOperation.getETransDataFromPFX(p12Path);

        // The ETPriKey and TransEncKey locals are overwritten here with the third bean's values.
        ETPriKey = bean.getETPriKey();
        TransEncKey = bean.getTransEncKey();
        System.out.println("ETPriKey:[" + ETPriKey + "]");
        System.out.println("TransEncKey:[" + TransEncKey + "]");

        System.out.println("\n");

        // Uses two digit strings and no earlier result, so it would run the same if the steps
        // above it were removed.
        String token = caOperation.getToken("1212121","123456789001");
        System.out.println("Token:[" + token + "]");

        // Receives an address string, a port-like string, two digit strings and null as its fifth
        // argument.
        String p12 = caOperation.generatePFXCert("203.0.113.10","8085","1234567","12345678988",null);
        // Printed without brackets, unlike every other result in this run.
        System.out.println(p12);
    }

}
