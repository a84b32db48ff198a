<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<?mso-application progid="Word.Document"?>
<w:wordDocument xmlns:w="http://schemas.microsoft.com/office/word/2003/wordml">
<w:body>
<w:p><w:r><w:t>${k1}</w:t></w:r></w:p>
<w:p><w:r><w:t>${k2}</w:t></w:r></w:p>
<w:p><w:r><w:t>${k3}</w:t></w:r></w:p>
<w:p><w:r><w:t>${k4}</w:t></w:r></w:p>
<w:p><w:r><w:t>${k5}</w:t></w:r></w:p>
<w:p><w:r><w:t>${k6}</w:t></w:r></w:p>
</w:body>
</w:wordDocument>
