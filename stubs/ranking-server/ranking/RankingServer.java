/*
 * Stand-in for the game's online ranking server (a game's server, not rebuilt here). It answers
 * GET .../show_ranking_android/buscar_mensal.php?dataini=yyyyMMdd&datafim=yyyyMMdd, for any host
 * the request names, with {"emp_info":[{"jogador":...,"pontos":...},...]}: the scores of a data
 * file whose data lies between dataini and datafim, highest pontos first.
 *
 * Data file: one score a line, "jogador<TAB>pontos<TAB>data" (data as yyyyMMdd).
 * Run: java stubs/ranking-server/ranking/RankingServer.java <port> <data file>
 * and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package ranking;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {

    public static HttpServer start(int port, Path dados) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/show_ranking_android/buscar_mensal.php", troca -> {
            Map<String, String> query = parametros(troca.getRequestURI().getRawQuery());
            byte[] corpo = mensal(dados, query.get("dataini"), query.get("datafim"))
                    .getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> parametros(String query) {
        Map<String, String> valores = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] partes = par.split("=", 2);
                valores.put(partes[0], partes.length > 1 ? partes[1] : "");
            }
        }
        return valores;
    }

    /** The month's scores as the ranking JSON, highest first. */
    static String mensal(Path dados, String dataini, String datafim) throws IOException {
        long inicio = Long.parseLong(dataini);
        long fim = Long.parseLong(datafim);
        List<String[]> placar = new ArrayList<>();
        for (String linha : Files.readAllLines(dados, StandardCharsets.UTF_8)) {
            String[] campos = linha.split("\t");
            if (campos.length == 3) {
                long data = Long.parseLong(campos[2].trim());
                if (data >= inicio && data <= fim) {
                    placar.add(campos);
                }
            }
        }
        placar.sort((a, b) -> Double.compare(Double.parseDouble(b[1]), Double.parseDouble(a[1])));
        StringBuilder json = new StringBuilder("{\"emp_info\":[");
        for (int i = 0; i < placar.size(); i++) {
            json.append(i == 0 ? "" : ",").append("{\"jogador\":\"").append(texto(placar.get(i)[0]))
                    .append("\",\"pontos\":\"").append(placar.get(i)[1].trim()).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static String texto(String valor) {
        return valor.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Ranking stand-in on 127.0.0.1:" + args[0]);
    }
}
